/*
 * Inflates a channel card layout and fills it from a ChannelInfoModel. The card shows a poster,
 * the channel name, and compact-formatted counts of videos, subscribers and supports. The poster
 * is sized to half of the screen width minus 24dp, at a 16:9 ratio. The constructor runs
 * initViews, which looks up the child views that setChannelData and setMaxBitmapSize write to.
 */
package actionsheet;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvirel.channel.model.ChannelInfoModel;
import com.fenvirel.synchfun.R;
import com.fenvirel.view.WebImageView;

import app.util2.BitmapUtil;
import app.util2.CountFormatter;
import app.util2.ScreenInfo;

public class ChannelItemView extends RelativeLayout {
    private Context context;
    private ChannelInfoModel channelInfo;
    private WebImageView posterView;
    private TextView titleView;
    private TextView totalVideosView;
    private TextView subscribeView;
    private TextView supportView;


    public ChannelItemView(Context context) {
        this(context, null);
    }

    public ChannelItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        initViews(context);

    }

    private void initViews(Context context) {
        View.inflate(context, R.layout.s5, this);
        posterView = (WebImageView) findViewById(R.id.dr);
        // Caps decoded poster bitmaps at the same width the poster view is given in
        // setChannelData, so images are not decoded larger than they are drawn.
        posterView.setMaxBitmapSize((ScreenInfo.screenWidth - BitmapUtil.dpToPx(24)) / 2);
        posterView.setDefaultDrawable(R.mipmap.g);

        titleView = (TextView) findViewById(R.id.er);
        supportView = (TextView) findViewById(R.id.gr);
        subscribeView = (TextView) findViewById(R.id.fr);
        totalVideosView = (TextView) findViewById(R.id.hr);
    }


    public void setChannelData(ChannelInfoModel channelInfo) {
        // A null model is ignored. Passing the same instance again is a no-op, so rebinding the
        // same model skips the layout and image reload. A different object with equal content is
        // still rebound.
        if (channelInfo != null && channelInfo != this.channelInfo) {
            this.channelInfo = channelInfo;
            MarginLayoutParams layoutParams = (MarginLayoutParams) posterView.getLayoutParams();
            // If dpToPx(24) returns 72 on a 1080px-wide screen, the width is (1080-72)/2=504. The
            // height is then 504*9/16=283 after integer truncation.
            layoutParams.width = (ScreenInfo.screenWidth - BitmapUtil.dpToPx(24)) / 2;
            layoutParams.height = layoutParams.width * 9 / 16;
            posterView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            posterView.setLayoutParams(layoutParams);
            posterView.setImageUrl(this.channelInfo.getPosterUrl());
            titleView.setText(this.channelInfo.getName());

            // One colour span is applied to both builders below. Each span covers only the numeric
            // prefix, so the appended label text keeps the view's default colour.
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(getResources().getColor(R.color.s));
            String totalVideos = CountFormatter.formatCompactCount(channelInfo.getTotalVideos());
            String subscribeNums = CountFormatter.formatCompactCount(channelInfo.getSubscribNums());
            String supportNums = CountFormatter.formatCompactCount(channelInfo.getSupportNums());

            // 样式设置
            SpannableStringBuilder ssbVideos = new SpannableStringBuilder(totalVideos + getResources().getString(R.string.gp));
            ssbVideos.setSpan(colorSpan, 0, totalVideos.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            totalVideosView.setText(ssbVideos);

            SpannableStringBuilder ssbSubscribeNums = new SpannableStringBuilder(subscribeNums + getResources().getString(R.string.ml));
            ssbSubscribeNums.setSpan(colorSpan, 0, subscribeNums.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            subscribeView.setText(ssbSubscribeNums);

            // The support count gets no label and no colour span.
            supportView.setText(supportNums);
        }
    }

    /**
     * Overrides the cap set in initViews. It only affects images loaded after the call.
     */
    public void setMaxBitmapSize(int maxBitmapSize) {
        posterView.setMaxBitmapSize(maxBitmapSize);
    }
}
