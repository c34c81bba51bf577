/*
 * Dialog that shows whether notification access and the overlay permission are granted, with
 * buttons that open the matching system settings screens. The constructor inflates the layout,
 * wires the close button and the three settings buttons, sizes the root layout and calls
 * refreshStatus once. Each settings button opens a screen and posts refreshStatus to the main
 * thread 10 seconds later, so the status labels are updated if the user has returned by then.
 * Apart from the constructor, those delayed posts are the only callers of refreshStatus.
 * confirmListener is read only by the close handler, which reports BUTTON_NEGATIVE.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hjq.permissions.XXPermissions;
import com.fenvirel.synchfun.R;
import com.fenvirel.utils.OnNoMultiClickListener;

import app.util2.BitmapUtil;
import app.util2.NotificationPermissionHelper;
import app.util2.ScreenInfo;

public class PermissionDialog extends Dialog {
    /**
     * Used for the permission checks and for launching the settings screens from the button
     * handlers.
     */
    private Activity activity;
    private RelativeLayout rootLayout;
    private TextView titleView;
    private ImageView closeButton;
    private TextView storageStatusView;
    private TextView storageButton;
    private TextView overlayStatusView;
    private TextView overlayButton;
    private TextView extraView;
    private TextView permissionsButton;
    private RelativeLayout footerLayout;
    private DialogInterface.OnClickListener confirmListener;

    @Override
    public void setTitle(CharSequence title) {
        this.titleView.setText(title);
    }

    @Override
    public void setTitle(int resId) {
        this.titleView.setText(resId);
    }

    public PermissionDialog(Activity activity) {
        super(activity, R.style.CommonDialog);
        setContentView(R.layout.permission_dialog2);
        this.activity = activity;
        View contentView = this.getWindow().getDecorView();
        this.rootLayout = (RelativeLayout)contentView.findViewById(R.id.rl_menuitem_indicator);
        this.titleView = (TextView)contentView.findViewById(R.id.tv_setting_name);
        this.closeButton = (ImageView)contentView.findViewById(R.id.iv_holders_icon_wait);
        // The close button is the only view given cancelClickListener.
        this.closeButton.setOnClickListener(this.cancelClickListener);
        this.storageStatusView = (TextView)contentView.findViewById(R.id.tv_dialog_window_input_content);
        this.storageButton = (TextView)contentView.findViewById(R.id.tv_dialog_window_ctrl_btn);
        this.storageButton.setOnClickListener(new OnNoMultiClickListener() {
            @Override
            public void onNoMultiClick(View v) {
                // storageButton opens the notification settings, and its status view shows the
                // notification state in refreshStatus.
                NotificationPermissionHelper.openNotificationSettings(activity);

                // Each tap posts its own refresh, so three taps within 10 seconds give three
                // refreshes. The refresh writes to the views even if the dialog has been dismissed
                // by then.
                BitmapUtil.postToMainDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshStatus();
                    }
                },10000L);
            }
        });

        this.overlayStatusView = (TextView)contentView.findViewById(R.id.tv_dialog_window_mute_message);
        this.overlayButton = (TextView)contentView.findViewById(R.id.tv_dialog_window_mute);
        this.overlayButton.setOnClickListener(new OnNoMultiClickListener() {
            @Override
            public void onNoMultiClick(View v) {
                // An exception from the launch is caught and dropped, and in that case no refresh
                // is scheduled.
                try {
                    XXPermissions.startPermissionActivity(activity ,new String[]{"android.permission.SYSTEM_ALERT_WINDOW"});

                    BitmapUtil.postToMainDelayed(new Runnable() {
                        @Override
                        public void run() {
                            refreshStatus();
                        }
                    },10000L);
                }catch (Exception e){}
            }
        });

        this.extraView = (TextView)contentView.findViewById(R.id.tv_dialog_window_mute_setting);
        this.permissionsButton = (TextView)contentView.findViewById(R.id.tv_open_statute_setting);
        this.permissionsButton.setOnClickListener(new OnNoMultiClickListener() {
            @Override
            public void onNoMultiClick(View v) {
                try {
                    // Opens the permission settings for the app as a whole rather than for one
                    // named permission.
                    XXPermissions.startPermissionActivity(activity);

                    BitmapUtil.postToMainDelayed(new Runnable() {
                        @Override
                        public void run() {
                            refreshStatus();
                        }
                    },10000L);
                }catch (Exception e){}
            }
        });

        // The width is 85% of the shorter screen side, e.g. 1080x2400 gives 1080 * 0.85 = 918 px
        // after truncation.
        int length = Math.min(ScreenInfo.screenWidth, ScreenInfo.screenHeight);
        ViewGroup.LayoutParams lp = this.rootLayout.getLayoutParams();
        lp.width = (int)(length * 0.85D);
        this.rootLayout.setLayoutParams(lp);
        this.footerLayout = (RelativeLayout)contentView.findViewById(R.id.rl_setting_layout);

        refreshStatus();
    }

    private View.OnClickListener cancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Dismisses first, then reports BUTTON_NEGATIVE to the listener, only when the close
            // button was tapped.
            PermissionDialog.this.dismiss();
            // The dialog is dismissed before this check, whichever view was clicked.
            if (v == closeButton && confirmListener != null) {
                confirmListener.onClick(PermissionDialog.this, DialogInterface.BUTTON_NEGATIVE);
            }

        }
    };

    /**
     * Reads both states fresh on each call. The notification state goes to storageStatusView and
     * the overlay state to overlayStatusView, each shown as one of two fixed labels.
     */
    private void refreshStatus(){
        boolean notification = NotificationPermissionHelper.isNotificationEnabled(activity);
        boolean overlay = XXPermissions.isGranted(activity,"android.permission.SYSTEM_ALERT_WINDOW");

        storageStatusView.setText(notification ? "已获取" : "未获取");
        overlayStatusView.setText(overlay ? "已获取" : "未获取");
    }
}
