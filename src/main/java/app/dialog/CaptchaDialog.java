/*
 * Shows a captcha widget inside a dialog and passes its outcome to an optional CaptchaCallback.
 * onCreate inflates the layout, looks up the sized container and the Captcha view, and installs a
 * listener. That listener forwards start, error and success to the callback and returns to the
 * widget the text for each event. A successful check also dismisses the dialog, and a cancel by
 * back press or outside touch reports onCancelled. The callback field is read at each event, so
 * setCallback takes effect whether it is called before or after show.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.fenvirel.synchfun.R;
import com.fenvirel.view.captcha.Captcha;

import app.util2.ScreenInfo;

public class CaptchaDialog extends Dialog {

    /**
     * Only onFailed and onSuccess are abstract; the remaining methods default to doing nothing,
     * apart from the forwarding below.
     */
    public interface CaptchaCallback{
        default void onStart() {
        }
        void onFailed();
        void onSuccess();
        // Login and register handle a cancelled captcha under one of these names.
        default void onCancel() {
        }
        /**
         * The dialog calls only this method, and its default forwards to onCancel.
         */
        default void onCancelled() {
            onCancel();
        }
    }

    private Context context;

    private Captcha captchaView;

    private View contentView;

    private CaptchaCallback callback;

    public void setCallback(CaptchaCallback callback) {
        this.callback = callback;
    }

    public CaptchaDialog(Context context) {
        this(context, 0);
    }

    public CaptchaDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setCanceledOnTouchOutside(true);
        // A cancel listener fires for back press and outside touch, but not for the dismiss() done
        // on success, so one captcha run does not report both success and cancel.
        setOnCancelListener(dialog -> {
            if (callback != null)
                callback.onCancelled();
        });
        setContentView(R.layout.capacha_dialog);

        this.contentView = findViewById(R.id.ll_point_8points_orange);

        this.captchaView = findViewById(R.id.view_add_friends_click_flag_tab_view_pager);
        captchaView.setMode(2);
        captchaView.setCaptchaListener(new Captcha.CaptchaListener() {
            @Override
            public String onStart() {
                if(callback != null)
                    callback.onStart();
                return getContext().getString(R.string.load_drawable_to_local_failed);
            }

            @Override
            public String onError(int errorCode) {
                if(callback != null)
                    callback.onFailed();
                captchaView.setRetryEnabled(false);
                // The error text is a string resource with the numeric code appended, e.g. code 3
                // gives that string followed by "3".
                return getContext().getString(R.string.do_not_force_update) +  errorCode;
            }

            @Override
            public String onSuccess(long time) {
                if(callback != null){
                    callback.onSuccess();
                }
                // The callback runs before dismiss, so it sees the dialog still showing.
                dismiss();
                return getContext().getString(R.string.download_resource_success);
            }
        });

        // The width is 80% of the shorter screen side, e.g. 1080x2340 gives 1080 * 0.8 = 864 px
        // after the int cast. Portrait and landscape therefore get the same width.
        int len = Math.min(ScreenInfo.screenWidth, ScreenInfo.screenHeight);
        ViewGroup.LayoutParams lp = contentView.getLayoutParams();
        lp.width = (int) (len * 0.8);
        contentView.setLayoutParams(lp);
    }
}
