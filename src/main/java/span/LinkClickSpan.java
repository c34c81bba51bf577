package span;

import android.app.Activity;
import android.text.style.ClickableSpan;
import android.view.View;

import app.util2.ActivityNavigator;

/**
 * A link in a chat message: a tap opens its address in the app's web page.
 */
public class LinkClickSpan extends ClickableSpan {

    private final Activity activity;
    private final String url;

    public LinkClickSpan(Activity activity, String url) {
        this.activity = activity;
        this.url = url;
    }

    @Override
    public void onClick(View widget) {
        if (activity != null && url != null) {
            ActivityNavigator.openWebPage(activity, url);
        }
    }
}
