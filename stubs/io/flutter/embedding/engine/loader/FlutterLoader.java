/*
 * Stand-in for the Flutter engine's FlutterLoader: names the folder of the app's Dart bundle.
 */
package io.flutter.embedding.engine.loader;

public class FlutterLoader {

    public String findAppBundlePath() {
        return "flutter_assets";
    }
}
