/*
 * Stand-in for Flutter's MessageCodec (the stand-in messenger passes objects unencoded).
 */
package io.flutter.plugin.common;

public interface MessageCodec<T> {
}
