/*
 * Stand-in for Flutter's JSONMessageCodec.
 */
package io.flutter.plugin.common;

/**
 * Unlike Flutter's codec, this one encodes and decodes nothing.
 */
public class JSONMessageCodec implements MessageCodec<Object> {

    public static final JSONMessageCodec INSTANCE = new JSONMessageCodec();
}
