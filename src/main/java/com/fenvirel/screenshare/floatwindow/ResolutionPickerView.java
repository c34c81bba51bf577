/*
 * Shows a quality picker as an overlay window, listing the configurations from
 * DisplayModes.getQualityConfigs with a checkbox on the current one. The content is 88 percent of
 * the shorter screen side wide. getWindowLayoutParams and onConfigurationChanged centre the window
 * using the real display size and a 380 dp height. Tapping a row either switches quality at once
 * or is refused with a toast. For kind 2 when a reward ad is due, it instead closes the picker and
 * runs a confirm dialog and a rewarded ad first. A switch saves the new mode through DisplayModes
 * and reports it with sendFloatWindowState.
 */
package com.fenvirel.screenshare.floatwindow;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import com.fenvirel.base.AnalyticsUtils;
import com.fenvirel.base.VideoHomeApplication;
import com.fenvirel.manager.SessionManager;
import com.fenvirel.screenshare.ScreenShareController;
import com.fenvirel.synchfun.R;

import java.util.ArrayList;

import ad.reward.RewardAdManager;
import app.util2.BitmapUtil;
import app.util2.DialogUtils;
import app.util2.ScreenInfo;
import app.util2.ToastUtils;
import app.screenshare.DisplayModes;
import app.screenshare.VideoSizeCalculator;

@SuppressLint("ViewConstructor")
public class ResolutionPickerView extends FrameLayout {

    /**
     * Raw list; getView and the click handler cast every element to VideoSizeCalculator, so only
     * such objects may be in it.
     */
    ArrayList items;
    ResolutionAdapter adapter;
    /**
     * Holds a quality kind as returned by getQualityModeType, not a list position; rows compare it
     * with item.kind.
     */
    int selectedIndex;

    private WindowManager windowManager;
    private static final int windowType = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
    private WindowManager.LayoutParams windowParams;
    private View contentView;
    private ListView listView;
    private ImageView closeButton;

    public ResolutionPickerView(Context ctx) {
        super(ctx);
        windowManager = (WindowManager) VideoHomeApplication.getInstance().getSystemService(Context.WINDOW_SERVICE);
        contentView = inflate(ctx, R.layout.m5, null);
        addView(contentView);

        this.items = DisplayModes.getQualityConfigs();
        selectedIndex = DisplayModes.getQualityModeType();
        int min = Math.min(ScreenInfo.screenWidth, ScreenInfo.screenHeight);
        // Example: on a 1080 by 2400 screen the shorter side is 1080, so the content is (int)
        // (1080 * 0.88) = 950 pixels wide.
        int layoutWidth = (int) (min * 0.88);
        // addView above has already given contentView layout params, so this width is what the
        // FrameLayout measures it with.
        contentView.getLayoutParams().width = layoutWidth;

        listView = (ListView) contentView.findViewById(R.id.pp);
        adapter = new ResolutionAdapter();
        listView.setAdapter(adapter);

        // 关闭按钮
        closeButton = (ImageView) contentView.findViewById(R.id.lp);
        closeButton.setOnClickListener(view -> ScreenShareController.getInstance().hideResolutionTool());
    }

    public WindowManager.LayoutParams getWindowLayoutParams() {
        // The params object is created once and reused, but the position and size below are
        // recomputed on every call.
        if(windowParams==null) {
            windowParams = new WindowManager.LayoutParams();
            windowParams.type = windowType;
            windowParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS |
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            windowParams.format = PixelFormat.TRANSLUCENT;
            windowParams.gravity = Gravity.TOP | Gravity.START;
        }
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getRealMetrics(displayMetrics);

        int min = Math.min(ScreenInfo.screenWidth, ScreenInfo.screenHeight);
        int layoutWidth = (int) (min * 0.88);

        // Example on a 1080 by 2400 display: x = (1080 - 950) / 2 = 65. If 380 dp is 1140 pixels,
        // y = (2400 - 1140) / 2 = 630.
        windowParams.x = (displayMetrics.widthPixels - layoutWidth) / 2;
        windowParams.y = (displayMetrics.heightPixels - BitmapUtil.dpToPx(380)) / 2;
        windowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        return windowParams;
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Expects windowParams to have been built by getWindowLayoutParams before the view was
        // added, because it is used here without a null check.
        if (!ViewCompat.isAttachedToWindow(this)) {
            return;
        }

        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getRealMetrics(displayMetrics);

        int min = Math.min(ScreenInfo.screenWidth, ScreenInfo.screenHeight);
        int layoutWidth = (int) (min * 0.88);
        // Re-centres after a rotation. The width stays the same because it depends only on the
        // shorter side.
        windowParams.x = (displayMetrics.widthPixels - layoutWidth) / 2;
        windowParams.y = (displayMetrics.heightPixels - BitmapUtil.dpToPx(380)) / 2;
        windowManager.updateViewLayout(this, windowParams);
    }

    class ResolutionAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int i) {
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup parent) {
            // Rows are recycled, and each bind replaces the click listener with one that captures
            // the current position i.
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                convertView = inflater.inflate(R.layout.l5, parent, false);
            }
            final VideoSizeCalculator item = (VideoSizeCalculator)items.get(i);
            final int kind = item.kind;
            CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.mp);
            TextView descText = (TextView) convertView.findViewById(R.id.np);
            ImageView lockView = (ImageView) convertView.findViewById(R.id.op);


            // The lock shows on any config whose short side is 720 or more, the same test that
            // refuses non-VIP users on click.
            lockView.setVisibility(item.limitShort >= 720? View.VISIBLE:View.GONE);

            checkBox.setChecked(kind == ResolutionPickerView.this.selectedIndex);
            // Only kind 2 gets the extra string after the size.
            if(item.kind ==2){
                descText.setText(item.label+" "+item.bitrate+"fps  " + getContext().getString(R.string.wl)+"："+ item.limitLong + "x" + item.limitShort+getContext().getString(R.string.Al));

            }else{
                descText.setText(item.label+" "+item.bitrate+"fps  " + getContext().getString(R.string.wl)+"："+ item.limitLong + "x" + item.limitShort);

            }

            convertView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the item again at click time, from the position captured when this row
                    // was bound.
                    final VideoSizeCalculator item2 = (VideoSizeCalculator)items.get(i);

                    int kId = item2.kind;
                    // VIP users skip every check below and fall through to the switch at the end.
                    if (SessionManager.getInstance().isVip() || SessionManager.getInstance().isVipSynchEnabled()) {
                        // User is VIP - allow instant switch

                    } else if (item2.limitShort >= 720) {
                        ToastUtils.show(R.string.xl);
                        return;
                    } else if (item2.kind == 2 && RewardAdManager.isSynchAdDue()) {

                        // The dialog needs an activity. Without one, the user gets a toast and
                        // nothing changes.
                        if (SessionManager.getInstance().getActivity() == null) {
                            ToastUtils.show(R.string.yl);
                            return;
                        }

                        // Close the picker and show confirm dialog
                        ScreenShareController.getInstance().hideResolutionTool();
                        // The picker is already hidden at this point, and the return below means
                        // the selection only changes inside the ad callback.
                        DialogUtils.showTwoButtonMessageDialog(
                            SessionManager.getInstance().getActivity(),
                            getContext().getString(R.string.im),
                            String.format(getContext().getString(R.string.jm), RewardAdManager.synchIntervalHours),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // User agreed - show rewarded ad
                                    AnalyticsUtils.trackEvent("movie_ad_agree");
                                    RewardAdManager.showSynchRewardAd(SessionManager.getInstance().getActivity(), new RewardAdManager.SynchAdCallback() {
                                        @Override
                                        public void onResult(boolean rewarded) {
                                            BitmapUtil.runOnWorker(() -> {
                                                ToastUtils.show(R.string.zl);
                                                // Same switch as the direct path, run once the ad
                                                // flow reports back. It is skipped when the kind
                                                // equals the current one.
                                                if (kId != ResolutionPickerView.this.selectedIndex) {
                                                    ResolutionPickerView.this.selectedIndex = kId;
                                                    adapter.notifyDataSetChanged();
                                                    DisplayModes.setQualityModeType(ResolutionPickerView.this.selectedIndex, getContext());
                                                    ScreenShareController.getInstance().sendFloatWindowState(selectedIndex);
                                                }
                                            });
                                        }
                                    });
                                }
                            },
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // User cancelled
                                    AnalyticsUtils.trackEvent("synch_ad_cancel");
                                }
                            }
                        );
                        return;
                    }

                    // Acting only on a different kind avoids saving and sending the current mode
                    // again, and notifyDataSetChanged moves the checkbox to the new row.
                    if (kId != ResolutionPickerView.this.selectedIndex) {
                        ResolutionPickerView.this.selectedIndex = kId;
                        adapter.notifyDataSetChanged();
                        DisplayModes.setQualityModeType(ResolutionPickerView.this.selectedIndex, getContext());
                        ScreenShareController.getInstance().sendFloatWindowState(selectedIndex);
                    }
                }
            });

            return convertView;
        }
    }

}
