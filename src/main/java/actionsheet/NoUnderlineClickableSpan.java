/*
 * A clickable span whose click does nothing unless overridden. Its text is drawn in the paint's
 * link colour without an underline.
 */
package actionsheet;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.NonNull;

/**
 * 无下划线的可点击文本
 */
public abstract class NoUnderlineClickableSpan extends ClickableSpan {
    @Override
    public void onClick(@NonNull View widget) {
    }

    // 以下代码去下划线
    @Override
    public void updateDrawState(@NonNull TextPaint ds) {
        ds.setColor(ds.linkColor);
        ds.setUnderlineText(false);
    }
}
