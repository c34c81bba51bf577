/*
 * Stand-in for SVGAPlayer's SVGAVideoEntity: the bytes of one decoded animation file (no renderer).
 */
package com.opensource.svgaplayer;

public class SVGAVideoEntity {

    private final byte[] data;

    public SVGAVideoEntity(byte[] data) {
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }
}
