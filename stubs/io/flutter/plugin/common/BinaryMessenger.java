/*
 * Stand-in for Flutter's BinaryMessenger: the stand-in passes messages as objects (no byte
 * encoding), keeping the handler of each channel.
 */
package io.flutter.plugin.common;

public interface BinaryMessenger {

    void setHandler(String channel, Object handler);

    void sendToDart(String channel, Object message, BasicMessageChannel.Reply<Object> reply);
}
