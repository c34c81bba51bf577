/*
 * A custom view that paints a video card by hand: a center-cropped cover bitmap in the top band,
 * an optional header line, a price strip at the top right, a translucent band below the cover with
 * the title on the left and the duration on the right, and a resource bitmap stretched into a thin
 * strip below the cover. setLayoutParams fixes the cover height from the width, and setVideoData
 * formats the text fields and loads the cover from a shared cache or a network request, each path
 * ending in postInvalidate. setHeader and setLayoutParams need to come before setVideoData, which
 * reads the layout width, and a model must be set before the first draw.
 */
package actionsheet;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.fenvirel.synchfun.R;
import com.fenvirel.video.model.VideoModel;

import java.util.List;

import app.request.CaptchaImageRequest;
import app.cache.ImageCacheManager;
import app.callback.DownloadCallback;
import app.util2.Logger;
import com.fenvirel.web.NetWorkManager;
import app.util2.BitmapUtil;
import app.util2.CountFormatter;
import app.util2.StringUtil;
import app.util2.TimeFormat;
import app.util2.UrlUtils;

/**
 * 视频的封面 , default title is video name, having description that duration
 *
 */
public class VideoThumbnailView extends View {
    /**
     * The placeholder is decoded once and shared by every instance. It shows for empty URLs and
     * while a download runs.
     */
    private static Bitmap defaultBitmap;
    private Bitmap currentBitmap;

    private Context context;
    private VideoModel videoModel;
    /**
     * Bottom edge of the cover band in pixels, header included when present; it is set only in
     * setLayoutParams.
     */
    private int thumbHeight;

    /**
     * -1 means no header. Any value above -1 reserves headerHeight pixels above the cover, but
     * only 0 draws the header text.
     */
    private int headerType = -1;
    private int headerHeight = BitmapUtil.dpToPx(35);
    private String headerText;
    private List tagNames;
    private final int defaultGap = 10;
    private String titleString;
    private String durationString;
    private String praiseString;
    private LinearGradient lg;
    private Paint paint_bg, paint_text, paint_duration, paint_head_text, paint_price;

    public VideoThumbnailView(Context context) {
        this(context, null);
    }

    public VideoThumbnailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initPaints(context);
    }

    private CaptchaImageRequest imageRequest;
    /**
     * Resolved URL of the current cover, used to skip reloading the same image. It becomes null
     * after an empty URL, so whatever URL comes next loads.
     */
    private String loadedUrl;
    /**
     * Pixel size requested for downloads. It is stored next to each cached bitmap so later loads
     * can tell whether a cached copy fits.
     */
    private int imageWidth;
    private boolean skipDraw = false;

    @Override
    protected void onDraw(Canvas canvas) {
        // Later calls paint over earlier ones: the price strip lands on the cover, and the title
        // and duration land on the shade.
        if (skipDraw) return;
        drawBottomShade(canvas);
        drawHeaderText(canvas);
        drawThumbnail(canvas);
        drawPriceTag(canvas);
        drawTitleAndDuration(canvas);
        drawPlayButton(canvas);
    }

    private void drawBottomShade(Canvas canvas) {
        // A new Paint is made on every frame. 0xFF131313 with alpha 76 out of 255 gives roughly 30
        // percent opacity from the cover's bottom to the view's bottom.
        Paint paint = new Paint();
        paint.setColor(0xFF131313);
        paint.setAlpha(76);
        paint.setStyle(Paint.Style.FILL);

        canvas.drawRect(this.getPaddingLeft(), thumbHeight, canvas.getWidth() - getPaddingRight(), canvas.getHeight(), paint);
    }

    private void drawThumbnail(Canvas canvas) {
        if (currentBitmap != null) {
            int actualWidth = canvas.getWidth() - getPaddingRight() - getPaddingLeft();
            // With a header the cover starts headerHeight lower, so the crop ratio uses the
            // reduced height.
            int actualHeight = headerType == -1 ? thumbHeight : thumbHeight - headerHeight;
            int bmpWidth = currentBitmap.getWidth();
            int bmpHeight = currentBitmap.getHeight();
            float viewScale = (float) actualWidth / actualHeight;
            int cutWidth = 0;
            int cutHeight = 0;
            // Center crop trims the wider dimension equally from both sides. For example, a
            // 320x180 target (ratio 1.78) and a 400x200 bitmap (ratio 2.0) give cutWidth = (400 -
            // 200*1.78)/2 = 22, so source columns 22..378 are scaled into the target.
            if ((float) bmpWidth / bmpHeight > viewScale) {
                cutWidth = (int) (((float) bmpWidth - (float) bmpHeight * viewScale) / 2.0F);
            } else {
                cutHeight = (int) (((float) bmpHeight - (float) bmpWidth / viewScale) / 2.0F);
            }
            Rect rc = new Rect(cutWidth, cutHeight, bmpWidth - cutWidth, bmpHeight - cutHeight);
            if (headerType == -1) {
                canvas.drawBitmap(currentBitmap, rc, new Rect(getPaddingLeft(), 0, canvas.getWidth() - getPaddingRight(), this.thumbHeight), null);
            } else {
                canvas.drawBitmap(currentBitmap, rc, new Rect(getPaddingLeft(), headerHeight, canvas.getWidth() - getPaddingRight(), this.thumbHeight), null);
            }
        }
    }

    private void drawPriceTag(Canvas canvas) {
        String feeDes = "";
        String discount = "";
        // A charge fee of 0 leaves the second line empty; otherwise the fee is formatted into a
        // string resource.
        if (videoModel.getChargeFee() != 0) {
            discount = String.format(context.getString(R.string.re), videoModel.getChargeFee());
        }
        // Charge types 1 to 4 pick the first line; any other type leaves it empty and skips the
        // gradient strip. Types 2 and 3 format the model's discount divided by 10.
        switch (videoModel.getChargeType()) {
            case 4:
                feeDes = context.getString(R.string.ds);
                break;
            case 1:
                feeDes = context.getString(R.string.es);
                break;
            case 2:
                feeDes = String.format(context.getString(R.string.cs), videoModel.getDiscount() / 10);
                break;
            case 3:
                // For type 3, a discount of 0 or 100 falls back to the fee string.
                if (videoModel.getDiscount() != 100 && videoModel.getDiscount() != 0) {
                    feeDes = String.format(context.getString(R.string.k), (videoModel.getDiscount() / 10));
                } else {
                    feeDes = String.format(context.getString(R.string.re), videoModel.getChargeFee());
                }
                break;
        }

        float desWidth = paint_price.measureText(feeDes);
        float disWidth = paint_price.measureText(discount);
        // The strip is right-aligned and as wide as the longer of the two texts.
        float tagStartX = canvas.getWidth() - getPaddingRight() - Math.max(desWidth, disWidth);
        float rectHeight = BitmapUtil.dpToPxWithContext(context, 12);

        if (!feeDes.equals("")) {
            // the gradient is created once and reused for later draws
            if (lg == null) {
                lg = new LinearGradient(tagStartX, (headerType == -1 ? 0 : headerHeight) + BitmapUtil.dpToPxWithContext(context, 12),
                        canvas.getWidth() - getPaddingRight(), (headerType == -1 ? 0 : headerHeight), 0xffebbb35, 0xffff7c00, Shader.TileMode.CLAMP);
            }
            paint_bg.setShader(lg);
            // Strips are 12 dp tall and start at the view's top, or just below the header. Text
            // baselines sit at 10 dp and about 22 dp below that top.
            canvas.drawRect(tagStartX, headerType == -1 ? 0 : headerHeight, canvas.getWidth() - getPaddingRight(), (headerType == -1 ? 0 : headerHeight) + rectHeight, paint_bg);
            canvas.drawText(feeDes, tagStartX, (headerType == -1 ? 0 : headerHeight) + BitmapUtil.dpToPxWithContext(context, 10), paint_price);
        }

        if (!discount.equals("")) {
            // The second strip lies directly under the first, from 12 dp to 24 dp. It uses
            // paint_bg, which carries the gradient only after the first strip has set it.
            canvas.drawRect(tagStartX, (headerType == -1 ? 0 : headerHeight) + BitmapUtil.dpToPxWithContext(context, 12), canvas.getWidth() - getPaddingRight(), (headerType == -1 ? 0 : headerHeight) + BitmapUtil.dpToPxWithContext(context, 12)
                    * 2, paint_bg);
            canvas.drawText(discount, tagStartX, (headerType == -1 ? 0 : headerHeight) + BitmapUtil.dpToPxWithContext(context, 11) * 2, paint_price);
        }
    }

    private void drawHeaderText(Canvas canvas) {
        // Only header type 0 draws text; other header types only reserve the space.
        if (headerType == 0) {
            if (StringUtil.isNotEmpty(headerText)) {
                canvas.drawText(headerText, BitmapUtil.dpToPx(32) + getPaddingLeft(), BitmapUtil.dpToPx(22), paint_head_text);
            }
        }
    }

    private void drawPlayButton(Canvas canvas) {
        // The resource is decoded on every draw and stretched across the content width into a band
        // 1 dp tall, 25 dp below the cover.
        canvas.drawBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.Y), null, new Rect(getPaddingLeft(), thumbHeight + BitmapUtil.dpToPx(25), canvas.getWidth() - getPaddingRight(), thumbHeight + BitmapUtil.dpToPx(26)), null);
    }

    private void drawTitleAndDuration(Canvas canvas) {
        float authorWidth = 0;
        int gap = BitmapUtil.dpToPx(2);
        // Both texts use the duration paint's metrics. top is negative, so subtracting it puts the
        // text's top about 8 dp below the cover.
        Paint.FontMetrics fontMetrics = paint_duration.getFontMetrics();
        if (StringUtil.isNotEmpty(durationString)) {
            authorWidth = paint_duration.measureText(durationString);
            // The duration is right-aligned with a 2 dp gap, and its width is reserved so the
            // title can't run into it.
            canvas.drawText(durationString, canvas.getWidth() - authorWidth - gap - getPaddingRight(), thumbHeight + BitmapUtil.dpToPx(8) - fontMetrics.top, paint_duration);
        }

        if (StringUtil.isNotEmpty(titleString)) {
            float nameWidth = paint_text.measureText(titleString);
            float totalWidth = (nameWidth + authorWidth + 2 * gap + getPaddingRight() + getPaddingLeft());
            String title = null;
            // For a 200 px canvas with no padding, a 40 px duration and a 2 px gap, the title gets
            // 156 px. Characters are dropped from the end one at a time, starting from the full
            // title plus the ellipsis, until a candidate is narrower than that.
            if (totalWidth > canvas.getWidth()) {
                String substring;
                float aviableWidth = canvas.getWidth() - authorWidth - 2 * gap - getPaddingLeft() - getPaddingRight();
                // shorten the title until it fits, keeping the last candidate otherwise
                for (int i = 0; i < titleString.length(); i++) {
                    substring = titleString.substring(0, titleString.length() - i) + "...";
                    title = substring;
                    if (paint_text.measureText(substring) < aviableWidth) {
                        break;
                    }
                }
            } else {
                title = titleString;
            }
            canvas.drawText(title, gap + getPaddingLeft(), (thumbHeight + BitmapUtil.dpToPx(8) - fontMetrics.top), paint_text);
        }
    }

    /**
     * setVideoData runs this directly rather than posting it, so it executes on the caller's
     * thread; postInvalidate schedules the redraw either way.
     */
    private Runnable updateRunnable = new Runnable() {
        @Override
        public void run() {
            loadImage(videoModel.getShotUrl());
            titleString = videoModel.getName();

            // A non-zero duration in seconds is shown as a clock, otherwise the live time string
            // is used. If both are absent, the previous duration text stays.
            if (videoModel.getDuration() != 0) {
                durationString = TimeFormat.formatSecondsClock(videoModel.getDuration());
            } else if (StringUtil.isNotEmpty(videoModel.getLiveTime())) {
                durationString = videoModel.getLiveTime();
            }

            praiseString = CountFormatter.formatCompactCount(videoModel.getPraiseTimes());
            tagNames = videoModel.getTagNameList();
            postInvalidate();
        }
    };

    private Bitmap loadCachedBitmap(String url) {
        return ImageCacheManager.instance.getBitmap(url);
    }

    private int getCachedWidth(String url) {
        return ImageCacheManager.instance.getWidth(url);
    }

    /**
     * Called from the download callback, where an empty URL or a null bitmap is only logged. A
     * good bitmap replaces the cover, triggers a redraw, and is cached together with the width it
     * was requested at.
     */
    protected void onImageLoaded(String cacheUrl, Bitmap bitmap) {
        if (StringUtil.isEmpty(cacheUrl) || bitmap == null) {
            Logger.log("url = %s, bitmap = %s", cacheUrl, bitmap);
            return;
        }

        this.currentBitmap = bitmap;

        postInvalidate();

        ImageCacheManager.instance.putBitmap(cacheUrl, bitmap);

        ImageCacheManager.instance.putWidth(cacheUrl, this.imageWidth);
    }

    private void loadImage(String url) {
        if (StringUtil.isEmpty(url)) {
            // For an empty URL, show the placeholder and forget the loaded URL.
            if (defaultBitmap == null) {
                defaultBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.g);
            }
            this.currentBitmap = defaultBitmap;
            loadedUrl = null;
            postInvalidate();
            return;
        }

        String realUrl = UrlUtils.resolve(url).toString();
        // If the resolved URL is the same as last time, nothing changes, not even a redraw.
        if (realUrl.equals(this.loadedUrl)) {
            return;
        }
        this.loadedUrl = realUrl;

        if (imageRequest != null) {
            imageRequest.a();
        }

        // The requested width is 90 percent of the layout width; for example, 400 px gives 360.
        // getLayoutParams must already be set here.
        imageWidth = (int) (getLayoutParams().width * 0.9);
        Bitmap bitmap = loadCachedBitmap(realUrl);
        int cachedWidth = this.getCachedWidth(realUrl);
        boolean canUseCache = false;
        if (bitmap != null) {
            // A cached bitmap is reused only if it was stored for exactly this width; otherwise it
            // is downloaded again at the new size.
            if (imageWidth == cachedWidth) {
                canUseCache = true;
            }
        }
        if (bitmap != null && canUseCache) {
            this.currentBitmap = bitmap;
        } else {
            if (defaultBitmap == null) {
                defaultBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.g);
            }
            // The placeholder stays on screen until the download finishes.
            this.currentBitmap = defaultBitmap;

            Logger.log("real url = %s", realUrl);
            // Requests a square image of imageWidth by imageWidth. Both callbacks clear
            // imageRequest once the request ends.
            imageRequest = new CaptchaImageRequest(realUrl, imageWidth, imageWidth, new DownloadCallback() {
                @Override
                public void onSuccess(Bitmap bitmap) {
                    super.onSuccess(bitmap);
                    onImageLoaded(realUrl, bitmap);
                    imageRequest = null;
                }

                @Override
                public void onFailure(int statusCode, String errorMsg) {
                    super.onFailure(statusCode, errorMsg);
                    Logger.log("imageUrl = %s error %s", realUrl, errorMsg);
                    imageRequest = null;
                }
            });
            NetWorkManager.getManager().add(imageRequest);
        }
        postInvalidate();
    }

    /**
     * Paints are built once, with sizes in dp so the text scales with screen density.
     */
    private void initPaints(Context context) {
        paint_text = new Paint();
        paint_text.setColor(0xffe6e6e6);
        paint_text.setTextSize(BitmapUtil.dpToPx(12));
        paint_text.setDither(true);
        paint_text.setAntiAlias(true);

        paint_duration = new Paint();
        paint_duration.setColor(getResources().getColor(R.color.R));
        paint_duration.setTextSize(BitmapUtil.dpToPx(10));
        paint_duration.setDither(true);
        paint_duration.setAntiAlias(true);

        paint_head_text = new Paint();
        paint_head_text.setColor(getResources().getColor(R.color.R));
        paint_head_text.setTextSize(BitmapUtil.dpToPx(15));
        paint_head_text.setDither(true);
        paint_head_text.setAntiAlias(true);

        paint_price = new Paint();
        paint_price.setColor(getResources().getColor(R.color.b));
        paint_price.setTextSize(BitmapUtil.dpToPx(10));
        paint_price.setAntiAlias(true);
        paint_price.setDither(true);

        paint_bg = new Paint();
        paint_bg.setAntiAlias(true);
        paint_bg.setDither(true);
        paint_bg.setStyle(Paint.Style.FILL);
    }

    /**
     * Only stores the values. thumbHeight picks up the header height at the next setLayoutParams,
     * and nothing is invalidated here.
     */
    public void setHeader(int type, String headerText) {
        headerType = type;
        this.headerText = headerText;
    }

    public void setVideoData(VideoModel video) {
        // Null is ignored. The check is by identity, so a different object with the same data
        // reruns the update, though loadImage still skips an unchanged URL.
        if (video != null) {
            // 同一个video这里就不再更新UI和显示
            if (video == videoModel) {
                return;
            }
            this.videoModel = video;
            this.updateRunnable.run();
        }
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        Logger.log("setLayoutParams p %s w %s h= %s ", this, params.width, params.height);
        // The cover height is 9/16 of the content width plus 1: a width of 336 with 8 px padding
        // on each side gives 9*320/16+1 = 181, and a header adds 35 dp. Padding is read here, so
        // set it before the params.
        thumbHeight = 9 * (params.width - getPaddingLeft() - getPaddingRight()) / 16 + 1;
        if (headerType > -1) {
            thumbHeight += BitmapUtil.dpToPx(35);
        }
    }

    public void setOnclickListener(OnClickListener onClickListener) {
    }
}
