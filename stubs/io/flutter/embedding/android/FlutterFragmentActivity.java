/*
 * Stand-in for Flutter's FlutterFragmentActivity: a FragmentActivity that hosts no Dart. After
 * onCreate (where the real one attaches its FlutterFragment) it asks provideFlutterEngine for an
 * engine (or makes one) and passes it to configureFlutterEngine, as the real embedding does; its
 * view is an empty frame where the Flutter UI would be drawn.
 */
package io.flutter.embedding.android;

import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import io.flutter.embedding.engine.FlutterEngine;

public class FlutterFragmentActivity extends FragmentActivity {

    private FlutterEngine flutterEngine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new FrameLayout(this));
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (flutterEngine == null) {
            flutterEngine = provideFlutterEngine(this);
            if (flutterEngine == null) {
                flutterEngine = new FlutterEngine(this);
            }
            configureFlutterEngine(flutterEngine);
        }
    }

    public FlutterEngine provideFlutterEngine(Context context) {
        return null;
    }

    public void configureFlutterEngine(FlutterEngine flutterEngine) {
    }

    public void cleanUpFlutterEngine(FlutterEngine flutterEngine) {
    }

    public FlutterEngine getFlutterEngine() {
        return flutterEngine;
    }

    public String getInitialRoute() {
        return getIntent().hasExtra("route") ? getIntent().getStringExtra("route") : "/";
    }

    public String getDartEntrypointFunctionName() {
        return "main";
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (flutterEngine != null) {
            cleanUpFlutterEngine(flutterEngine);
        }
    }
}
