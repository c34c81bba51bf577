/*
 * Presents a share panel for a link with a title, description and thumbnail, and sends it to one
 * of five targets: an in-app friend chooser, two WeChat scenes, the clipboard or the system share
 * sheet. onCreate fills the panel and starts loading the thumbnail, and the thumbnail's callback
 * stores the loaded bitmap. onClick picks an image for the share, dispatches on the clicked view
 * id, reports the share to the server for type 7 and closes the dialog. shareType changes which
 * entries are shown, the chooser mode and the fallback image.
 */
package app.dialog;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fenvirel.base.AnalyticsUtils;
import com.fenvirel.im.activity.ImFriChooseActivity;
import com.fenvirel.im.chat.ChatConfig;
import com.fenvirel.synchfun.R;
import com.fenvirel.view.WebImageView;
import com.fenvirel.web.ApiRequest;

import java.util.Map;

import app.util2.CommonUtils;
import app.util2.DrawableUtil;
import app.util2.ScreenInfo;
import app.util2.ToastUtils;
import app.util2.UrlUtils;
import v4.WeChatSender;

/**
 * 分享对话框
 *
 */

public class ShareDialog extends Dialog implements android.view.View.OnClickListener {

    private View panel;
    private String linkUrl;
    private String imageUrl;
    private WebImageView thumbnail;
    private String description;
    private String title;
    private String headline;
    private Bitmap bitmap;
    /**
     * Numeric share category from the caller; this class handles the values 5, 7, 8 and 40
     * specially.
     */
    private int shareType;
    private long extraId;

    public ShareDialog(Context context, String headline, String linkUrl, String imageUrl, String title, String description, int shareType, long extraId) {
        super(context, 0);
        this.shareType = shareType;
        this.extraId = extraId;
        this.headline = headline;
        this.linkUrl = linkUrl;
        this.imageUrl = imageUrl;
        this.title = title;
        this.description = description;
    }

    /**
     * Reads the id query parameter of linkUrl and, when it has text, reports it as content_id. For
     * example, a link ending in ?id=42 sends content_id 42, and a link with no id sends nothing.
     */
    private void reportShare() {
        Map<?, ?> params = UrlUtils.parseQuery(linkUrl);
        String id = (String) params.get("id");
        if (CommonUtils.isNotEmptyText(id)) {
            new ApiRequest("api/synch/share_content").addParam("content_id", id).sendRequest(1);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        // Held as Object because the fallback can be a Bitmap or, when the thumbnail view yields
        // no bitmap, the image URL string itself; either form is passed to the WeChat calls.
        Object mBitmap = bitmap;

        if (mBitmap == null) {
            if (shareType == 5) {
                mBitmap = DrawableUtil.loadBitmap(getContext(), R.drawable.h1);
            } else if (CommonUtils.isNotEmptyText(imageUrl)) {
                try {
                    mBitmap = ((BitmapDrawable) thumbnail.getDrawable()).getBitmap();
                } catch (Exception e) {
                    mBitmap = imageUrl;
                }
            } else {
                mBitmap = DrawableUtil.loadBitmap(getContext(), R.mipmap.k);
            }
        }


        if (id == R.id.es) {
            AnalyticsUtils.trackEventWithValue("ss_share_ivideo", "type", shareType);
            Intent intent = new Intent(getContext(), ImFriChooseActivity.class);

            intent.putExtra("mode", 4);
            if (shareType == 40 || shareType == 5) {
                intent.putExtra("mode", 3);
            }
            // selectType is 1 for type 40 or when ChatConfig.CLOSE_TROOP_FUNCTION is set, and 0
            // otherwise.
            intent.putExtra("selectType", (shareType == 40 || ChatConfig.CLOSE_TROOP_FUNCTION) ? 1 : 0);
            // NEW_TASK lets startActivity work when the dialog's context is not an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("title", title);
            intent.putExtra("description", description);
            intent.putExtra("linkUrl", linkUrl);
            intent.putExtra("imgUrl", imageUrl);
            intent.putExtra("type", shareType);
            intent.putExtra("extraId", extraId);
            getContext().startActivity(intent);
        } else if (id == R.id.ns) {
            // 微信朋友
            if (shareType == 40) {
                // Type 40 sends only the link and returns early, so it skips analytics, the type 7
                // report and dismiss.
                WeChatSender.shareLink(getContext(), 0, linkUrl);
                return;
            }
            AnalyticsUtils.trackEventWithValue("ss_share_wx", "type", shareType);
            WeChatSender.shareWebPage(getContext(), 0, linkUrl, title, description, mBitmap);
        } else if (id == R.id.ks) {

            // 朋友圈
            AnalyticsUtils.trackEventWithValue("ss_share_wx_pyq", "type", shareType);
            WeChatSender.shareWebPage(getContext(), 1, linkUrl, title, description, mBitmap);
        } else if (id == R.id.ds) {
            // 复制链接
            AnalyticsUtils.trackEventWithValue("ss_share_copy", "type", shareType);
            try {
                ((ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE))
                        .setPrimaryClip(ClipData.newPlainText("", linkUrl));
                ToastUtils.show(R.string.a6);
            } catch (Exception e) {
                ToastUtils.show(R.string.Z5);
            }
        } else if (id == R.id.ms) {
            // 更多
            AnalyticsUtils.trackEventWithValue("ss_share_more", "type", shareType);
            Intent intent = new Intent(Intent.ACTION_SEND);// 使用了系统分享的
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, description + " " + linkUrl);
            getContext().startActivity(Intent.createChooser(intent, title));
        }

        // Runs after every branch that does not return early, whichever button was pressed.
        if (shareType == 7) {
            reportShare();

        }

        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setCanceledOnTouchOutside(true);
        setContentView(R.layout.v5);

        panel = findViewById(R.id.ls);
        // 屏幕宽度 * 85%
        panel.getLayoutParams().width = (int) (ScreenInfo.screenWidth / 10 * 8.5);

        thumbnail = (WebImageView) findViewById(R.id.is);
        thumbnail.setBitmapSetDelegate(new WebImageView.OnBitmapSetListener() {

            @Override
            public void onBitmapSet(WebImageView view, Bitmap loaded) {
                // Set only once loading finishes; until then onClick falls back to the chain
                // above.
                bitmap = loaded;
            }
        });

        TextView title = findViewById(R.id.hs);
        title.setText(description);

        TextView descript = findViewById(R.id.js);
        descript.setText(this.title);

        TextView head = findViewById(R.id.fs);
        head.setText(headline);

        findViewById(R.id.es).setOnClickListener(this);
        findViewById(R.id.ns).setOnClickListener(this);
        findViewById(R.id.ks).setOnClickListener(this);
        findViewById(R.id.ds).setOnClickListener(this);
        findViewById(R.id.ms).setOnClickListener(this);

        if (shareType == 8) {
            findViewById(R.id.es).setVisibility(View.GONE);
        }

        // Matches the fallback onClick uses when no image URL is given, with the type 5 image
        // taking precedence.
        int defaultLogo = shareType == 5 ? R.drawable.h1 : R.mipmap.k;
        thumbnail.setDefaultDrawable(defaultLogo);
        thumbnail.setImageUrl(imageUrl);
    }
}
