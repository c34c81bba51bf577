/*
 * Stand-in for the Flutter engine's FlutterInjector: hands out the loader that knows where the
 * app's Dart bundle is. This machine runs no Dart.
 */
package io.flutter;

import io.flutter.embedding.engine.loader.FlutterLoader;

public final class FlutterInjector {

    private static final FlutterInjector INSTANCE = new FlutterInjector();
    private final FlutterLoader loader = new FlutterLoader();

    private FlutterInjector() {
    }

    public static FlutterInjector instance() {
        return INSTANCE;
    }

    public FlutterLoader flutterLoader() {
        return loader;
    }
}
