// Stand-in for Google WebRTC Android (org.webrtc): no real media; only the members the app calls.
package org.webrtc;

public class SoftwareVideoDecoderFactory implements VideoDecoderFactory {
}
