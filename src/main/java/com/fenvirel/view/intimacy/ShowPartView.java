/*
 * Image view that shows only part of a fixed drawable, cut at a row derived from a percentage.
 * setPercent stores the value and reloads the drawable. setImageBitmap computes the cut row before
 * handing the partial bitmap to ImageView.
 */
package com.fenvirel.view.intimacy;

import app.util2.Logger;

import graphics.BitmapUtils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.fenvirel.synchfun.R;

import app.util2.BitmapUtil;

public class ShowPartView extends ImageView {
    private int sourceHeight = 686;
    private float topRatio = 0.099125f;
    private float blackRateFactor = 0.693878f;

    private int top;
    private int cropOffset = 152;

    private long percent = 0;
    public ShowPartView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    private void calculateTop(int sheight) {
        // The cut row is topRatio plus blackRateFactor scaled by the missing percent, times the
        // bitmap height. At height 686 and 0 percent that gives (0.099125 + 0.693878) * 686 = 544,
        // and at 100 percent about 68.
        float blackRate = blackRateFactor * ((100 - percent)/100f);
        top = (int)( (topRatio + blackRate) * sheight);
        Logger.log("sloth....calculateTop " + " blackRate: " + blackRate+ "  top: " + top);
    }

    public void setPercent(long p){
        percent = p;
        Drawable guaBitmap = getContext().getDrawable(R.mipmap.intimacy_gua);
        setImageBitmap(BitmapUtils.toBitmap(guaBitmap));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }


    @Override
    public void setImageBitmap(Bitmap bitmap) {

        // For a null or zero-height bitmap, top keeps its previous value, which starts at zero.
        if (bitmap != null && bitmap.getHeight() > 0){
            calculateTop(bitmap.getHeight());
        }

        Bitmap partBitmap = BitmapUtil.getPartBitmap(bitmap, top);
        super.setImageBitmap(partBitmap);
    }

    @Override
    public void setImageDrawable(@Nullable Drawable drawable) {
        super.setImageDrawable(drawable);
    }
}
