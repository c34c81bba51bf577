/*
 * Stand-in for the Flutter engine: runs no Dart. Its DartExecutor is the messenger the app's
 * channels are set on, where a test or the host runner plays the Dart side.
 */
package io.flutter.embedding.engine;

import android.content.Context;

import io.flutter.embedding.engine.dart.DartExecutor;

public class FlutterEngine {

    private final DartExecutor dartExecutor = new DartExecutor();

    public FlutterEngine(Context context) {
    }

    public DartExecutor getDartExecutor() {
        return dartExecutor;
    }

    public void destroy() {
    }
}
