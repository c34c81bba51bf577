/*
 * Draws a whole live card on one view with no children. The top is the cover image, and below it a
 * band holds the title, date, support count and up to two tags, with a status box at the top.
 * setData stores the model and calls loadCover. loadCover picks a cached or default bitmap and may
 * start a download. When the download succeeds, onCoverLoaded swaps in the bitmap and caches it
 * with its request width. onDraw reads the model, so setData must run before the first draw.
 */
package actionsheet;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.fenvirel.live.model.LiveModel;
import com.fenvirel.synchfun.R;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import app.request.CaptchaImageRequest;
import app.cache.ImageCacheManager;
import app.callback.DownloadCallback;
import app.util2.Logger;
import app.util2.BitmapUtil;
import app.util2.CommonUtils;
import app.util2.CountFormatter;
import app.util2.TimeFormat;
import app.util2.UrlUtils;
import app.util2.VideoTagManager;
import com.fenvirel.web.NetWorkManager;

/**
 * Draws the cover, date, support count, living state and tags of a live item
 * directly on a single view instead of using child views.
 */
public class LiveCardView extends View {
    /**
     * Height of the info band drawn under the cover. getIntroH exposes it, and onDraw places the
     * date and tag rows from it.
     */
    private final int introHeight = dpToPx(50);
    private Context context;
    private Paint textPaint;
    private Paint tagPaint;
    private Paint coverMaskPaint;

    private String currentUrl;
    private CaptchaImageRequest imageRequest;
    private Bitmap coverBitmap;
    /**
     * Static, so every card shares one decoded placeholder. It is decoded lazily the first time
     * any card needs it.
     */
    private static Bitmap defaultBitmap;
    private Bitmap supportIcon;
    private Bitmap bottomIcon;
    /**
     * Set in loadCover from the layout width. It stays 0 until a non-empty cover URL has been
     * loaded.
     */
    private int coverHeight;

    private int dateY;
    private int tagY;

    String statusText = "";
    private LiveModel liveModel;
    private final int tagStartX;
    private final int tagGap;

    /*
     * Width the cover was requested with; a cached bitmap is only reused
     * when its cached width matches.
     */
    private int requestWidth;

    private final int oneDp = dpToPx(1);
    private final int twoDp = dpToPx(2);
    private final int threeDp = dpToPx(3);
    private final int fiveDp = dpToPx(5);
    private final int sevenDp = dpToPx(7);
    private final int tenDp = dpToPx(10);
    private final int twentyDp = dpToPx(20);
    private final int twentyFourDp = dpToPx(24);
    private final int thirtyDp = dpToPx(30);

    private final int fiftyFiveDp = dpToPx(55);

    /**
     * Taken from the layout params in loadCover rather than from measured size. This requires the
     * layout params to have an explicit pixel width before setData.
     */
    private int drawWidth;
    /**
     * Reused across draws. onDraw clears and refills it each time, and only the first two entries
     * are drawn.
     */
    private ArrayList tagList = new ArrayList(2);
    private int firstTagWidth;
    private int secondTagWidth;
    private int tagCount;

    private final DateFormat dateFormat;
    private Timestamp timestamp;
    private long liveTime;
    private String supportText;

    public LiveCardView(Context context) {
        this(context, null);
    }

    /**
     * Sets up three paints: text, a translucent dark band under the cover, and tag backgrounds. It
     * also decodes the support and bottom icons and creates one reusable date formatter and
     * Timestamp for onDraw.
     */
    public LiveCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setDither(true);
        textPaint.setColor(context.getResources().getColor(R.color.d));

        coverMaskPaint = new Paint();
        coverMaskPaint.setAntiAlias(true);
        coverMaskPaint.setStyle(Paint.Style.FILL);
        coverMaskPaint.setColor(0xFF131313);
        coverMaskPaint.setAlpha(76);

        tagPaint = new Paint();
        tagPaint.setAntiAlias(true);
        tagPaint.setStyle(Paint.Style.FILL);
        tagPaint.setColor(getResources().getColor(R.color.c));

        tagStartX = tenDp;
        tagGap = fiveDp;

        supportIcon = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.c1);
        bottomIcon = BitmapFactory.decodeResource(getResources(), R.mipmap.Y);
        dateFormat = new SimpleDateFormat("MM-dd HH:mm");
        timestamp = new Timestamp(0);
    }

    private Bitmap loadCachedBitmap(String url) {
        return ImageCacheManager.instance.getBitmap(url);
    }

    private int getCachedWidth(String url) {
        return ImageCacheManager.instance.getWidth(url);
    }

    /**
     * An empty URL shows the shared placeholder and clears currentUrl, so a later real URL is
     * never skipped as a duplicate.
     */
    private void loadCover(String url) {
        if (CommonUtils.isEmptyText(url)) {
            if (defaultBitmap == null) {
                defaultBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.g);
            }
            coverBitmap = defaultBitmap;
            currentUrl = null;
            postInvalidate();
            return;
        }

        // The resolved URL is both the duplicate check key and the cache key.
        final String real_url = UrlUtils.resolveUrl(url).toString();
        /* 垫图和封面为同一张图片时，防止图片重复加载 */
        if (real_url.equals(currentUrl)) {
            return;
        }
        currentUrl = real_url;
        if (imageRequest != null) {
            imageRequest.a();
        }
        // 16/9 is applied with the division first. A width of 500 gives 500/16=31, times 9 = 279
        // rather than 281.
        drawWidth = getLayoutParams().width;
        requestWidth = drawWidth;
        coverHeight = drawWidth / 16 * 9;

        Bitmap cachedBitmap = loadCachedBitmap(real_url);
        int cachedWidth = getCachedWidth(real_url);
        // A cached bitmap is reused only if it was stored for this exact width. Otherwise the
        // placeholder is shown and the image is requested again at the current width.
        boolean sizeOK = cachedBitmap != null && requestWidth == cachedWidth;
        if (cachedBitmap != null && sizeOK) {
            coverBitmap = cachedBitmap;
        } else {

            if (defaultBitmap == null) {
                defaultBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.g);
            }
            coverBitmap = defaultBitmap;
            Logger.log("real url = %s", real_url);
            // The callbacks null imageRequest when they finish. Success passes the bitmap to
            // onCoverLoaded, which replaces the placeholder.
            imageRequest = new CaptchaImageRequest(real_url, requestWidth, requestWidth, new DownloadCallback() {
                @Override
                public void onFailure(int code, String msg) {
                    super.onFailure(code, msg);
                    Logger.log("imageUrl = %s error %s", real_url, msg);
                    imageRequest = null;
                }

                @Override
                public void onSuccess(Bitmap bitmap) {
                    super.onSuccess(bitmap);
                    onCoverLoaded(real_url, bitmap);
                    imageRequest = null;
                }
            });
            NetWorkManager.getManager().add(imageRequest);
        }
        postInvalidate();
    }

    /**
     * Turns a comma-separated list of numeric tag ids into names from VideoTagManager. For
     * example, "3,7" yields two names. Each id must parse with Long.parseLong, which throws
     * NumberFormatException otherwise. Empty or null input yields an empty list.
     */
    public ArrayList parseTags(String tags) {
        ArrayList array = new ArrayList();
        if (!CommonUtils.isEmptyText(tags)) {
            if (tags.contains(",")) {
                String[] tagArr = tags.split(",");
                for (int i = 0; i < tagArr.length; i++) {
                    array.add(VideoTagManager
                            .getInstance()
                            .getTagName(Long.parseLong(tagArr[i])));
                }
            } else {
                array.add(VideoTagManager.getInstance()
                        .getTagName(Long.parseLong(tags)));
            }
        }
        return array;
    }


    private int dpToPx(int dp) {
        return BitmapUtil.dpToPxWithContext(getContext(), dp);
    }

    public int getIntroH() {
        return introHeight;
    }

    /**
     * Returns the text unchanged if it fits. Otherwise it drops one trailing character at a time
     * until the text plus "..." fits the width.
     */
    private String ellipsize(String text, int width) {
        if (textPaint.measureText(text) <= width) {
            return text;
        } else {
            while (textPaint.measureText(text + "...") > width) {
                text = text.substring(0, text.length() - 1);
            }
            return text + "...";
        }
    }

    /**
     * Stores the bitmap together with the current requestWidth, which lets loadCover decide later
     * whether the cached copy matches. A null bitmap or empty URL is only logged.
     */
    protected void onCoverLoaded(String url, Bitmap bitmap) {
        if (!CommonUtils.isEmptyText(url) && bitmap != null) {
            coverBitmap = bitmap;
            postInvalidate();
            ImageCacheManager.instance.putBitmap(url, bitmap);
            ImageCacheManager.instance.putWidth(url, requestWidth);
        } else {
            Logger.log("url = %s, bitmap = %s", url, bitmap);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The date and title share the row 20dp below the cover. The tag and support row sits 8dp
        // above the bottom of the band.
        dateY = coverHeight + tenDp * 2;
        tagY = coverHeight + introHeight - sevenDp - oneDp;

        canvas.drawRect(0, coverHeight, drawWidth, coverHeight + introHeight,
                coverMaskPaint);
        // The whole bitmap is scaled into the padded cover rectangle. Padding shifts the cover but
        // not the band drawn above.
        canvas.drawBitmap(coverBitmap, null, new Rect(getPaddingLeft(), getPaddingTop(), drawWidth + getPaddingLeft(), coverHeight + getPaddingTop()), null);

        // support
        int imageWidth = tenDp + twoDp;

        //date
        textPaint.setColor(0xFFFFC10C);
        textPaint.setTextSize(tenDp);
        // The model time is normalised to milliseconds before formatting as MM-dd HH:mm.
        liveTime = TimeFormat.normalizeMillis(liveModel.getTime());
        timestamp.setTime(liveTime);
        // The date is right-aligned with a 5dp margin. currentX is reused at the end as the
        // title's available width.
        float currentX = drawWidth - textPaint.measureText(dateFormat.format(timestamp)) - fiveDp;
        canvas.drawText(dateFormat.format(timestamp), currentX, dateY, textPaint);

        supportText = CountFormatter.formatCompactCountWan(liveModel.getSupportNums());
        //support
        canvas.drawText(supportText, drawWidth - (int) textPaint.measureText(supportText) - fiveDp, tagY, textPaint);
        // The support icon is a 12dp square placed 7dp to the left of the right-aligned support
        // text, on the same baseline row.
        canvas.drawBitmap(supportIcon, null, new Rect(drawWidth - (int) textPaint.measureText(supportText) - imageWidth - sevenDp, tagY - imageWidth + twoDp, drawWidth - (int) textPaint.measureText(supportText) - sevenDp, tagY + twoDp), null);

        //bottom icon
        canvas.drawBitmap(bottomIcon,null,new Rect(0, dateY + twoDp * 3, drawWidth, dateY + sevenDp),null);

        // Living state 1 selects one status string and any other value selects the other. Both are
        // drawn in the date colour.
        if (liveModel.getLivingState() == 1) {
            statusText = context.getResources().getString(R.string.Oi);
        } else {
            statusText = context.getResources().getString(R.string.Rb);
        }
        float wl = textPaint.measureText(statusText);
        int l = getLayoutParams().width - twentyDp - (int) wl;
        textPaint.setStyle(Paint.Style.STROKE);
        // The status text is boxed with an outline rectangle, 10dp to 30dp from the top, that is
        // 10dp wider than the text. The text sits 5dp inside the box.
        canvas.drawRect(l, tenDp, l + (int) wl + tenDp, thirtyDp, textPaint);
        textPaint.setStyle(Paint.Style.FILL);
        canvas.drawText(statusText, l + fiveDp, twentyFourDp, textPaint);

        // tags
        textPaint.setColor(0xFFE6E6E6);
        // textPaint is switched to the light colour here. The date colour is set again near the
        // top of the next draw, so this order matters.
        tagList.clear();
        tagList.addAll(parseTags(liveModel.getTags()));
        tagCount = tagList.size();
        //draw tag
        if (tagCount > 0) {
            firstTagWidth = (int) textPaint.measureText("#" + (String) tagList.get(0)) + fiveDp;
            canvas.drawRoundRect(new RectF(tagStartX, tagY - tenDp, tagStartX + firstTagWidth, tagY + threeDp), threeDp, threeDp, tagPaint);
            canvas.drawText("#" + (String) tagList.get(0), tagStartX + twoDp, tagY, textPaint);
        }
        if (tagCount > 1) {
            secondTagWidth = (int) textPaint.measureText("#" + (String) tagList.get(1)) + fiveDp;
            // The second tag starts after the first tag's width plus the 5dp gap, so firstTagWidth
            // must be computed earlier in the same draw.
            canvas.drawRoundRect(new RectF(tagStartX + firstTagWidth + tagGap, tagY - tenDp, tagStartX + firstTagWidth + secondTagWidth + tagGap, tagY + threeDp), threeDp, threeDp, tagPaint);
            canvas.drawText("#" + (String) tagList.get(1), tagStartX + firstTagWidth + tagGap + twoDp, tagY, textPaint);
        }

        textPaint.setTextSize(tenDp + twoDp);
        // The title starts at half the tag inset and is clipped to end 10dp before the date, in a
        // 12dp font.
        canvas.drawText(ellipsize(liveModel.getName(), (int) currentX - tenDp), tagStartX / 2, dateY, textPaint);
    }

    public void setData(LiveModel data) {
        liveModel = data;

        // The Runnable is run directly, so loadCover executes synchronously on the calling thread.
        Runnable r = new Runnable() {
            @Override
            public void run() {
                loadCover(liveModel.getShotUrl());
            }
        };

        r.run();
    }
}
