/*
 * A TextView that draws its own text. It wraps the text into lines no wider than m_iTextWidth
 * pixels and centres each line horizontally. Each line is drawn as an outline, then optionally a
 * second narrower outline, then a fill with a vertical gradient. setStyle sets up the paints and
 * copies the current text size into them, so it must run before drawing. initHeight runs on every
 * measure pass and fills the line vector, line count and line height that onDraw reads.
 */
package com.cyranor.video.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Vector;

public class StrokeTextView extends TextView {

    /**
     * 空间大小
     */
    public int m_iTextWidth = 340;
    /**
     * 行高
     */
    int m_iFontHeight;
    /**
     * 容器高度
     */
    public int m_iTextHeight;

    /**
     * 存放绘制的字
     */
    private Vector m_String = new Vector();
    /**
     * 总行数
     */
    int m_iRealLine = 0;

    /**
     * 文本内容
     */
    private String string = "";
    /**
     * 行间距
     */
    private float LineSpace = 5;
    /**
     * 字间距
     */
    private float letterSpace = (float) 0.12;
    /**
     * 描边画笔
     */
    private Paint strokePaint = new Paint();
    /**
     * 字体画笔
     */
    private Paint gradientPaint = new Paint();
    /**
     * 第二描边
     */
    private Paint strokeTwoPaint = new Paint();
    /**
     * 是否可以描边
     */
    private boolean enableStroke = true;
    /**
     * 是否让第二层描边生效
     */
    private boolean isDoubleStroke = false;

    /**
     * 设置风格，渐变
     *
     * @param strokeColor         主描边色值
     * @param gradientStartColor  渐变开始色值
     * @param gradientEndColor    渐变结束色值
     * @param strokeWidth         描边宽度
     * @param gradientTopToBottom 渐变开始到结束高度
     */
    public void setStyle(int strokeColor, int gradientStartColor, int gradientEndColor, float strokeWidth, int gradientTopToBottom) {
        // Converts the dp values to pixels and builds a vertical gradient from y=0 down to the
        // given height. The gradient is in canvas coordinates, so it does not restart per line;
        // with CLAMP, any line below that height is filled with the end colour.
        setStyle(strokeColor, dip2px(getContext(), strokeWidth), new LinearGradient(0, 0, 0, dip2px(getContext(), gradientTopToBottom), new int[]{
                gradientStartColor, gradientEndColor}, null, Shader.TileMode.CLAMP));
    }

    /**
     * 设置风格，渐变
     *
     * @param strokeColor 主描边色值
     * @param strokeWidth 描边宽度（像素）
     * @param shader      渐变
     */
    private void setStyle(int strokeColor, float strokeWidth, Shader shader) {
        strokePaint.setAntiAlias(true);
        strokePaint.setDither(true);
        strokePaint.setFilterBitmap(true);
        // The stroke width is already in pixels here; the public overloads convert from dp.
        strokePaint.setStrokeWidth(strokeWidth);
        // 描边颜色
        strokePaint.setColor(strokeColor);
        // 描边拐角处样式设置为圆角
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        //描边两端样式设置为圆形
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        //设置风格
        strokePaint.setStyle(Paint.Style.STROKE);
        //设置字间距
        strokePaint.setLetterSpacing(letterSpace);

        // Single-outline mode, so onDraw skips strokeTwoPaint even if an earlier call enabled it.
        isDoubleStroke = false;
        gradientPaint.setAntiAlias(true);
        gradientPaint.setDither(true);
        gradientPaint.setFilterBitmap(true);
        gradientPaint.setShader(shader);
        gradientPaint.setStrokeJoin(Paint.Join.ROUND);
        gradientPaint.setStrokeCap(Paint.Cap.ROUND);
        gradientPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        gradientPaint.setLetterSpacing(letterSpace);
        gradientPaint.setFakeBoldText(true);

        // The paints copy the text size only now, so a later setTextSize does not reach them until
        // setStyle is called again.
        float textSize = getTextSize();
        strokePaint.setTextSize(textSize);
        gradientPaint.setTextSize(textSize);
    }

    /**
     * 设置风格，渐变
     *
     * @param strokeColor         主描边色值
     * @param strokeTwoColor      第二描边色值
     * @param gradientStartColor  渐变开始色值
     * @param gradientEndColor    渐变结束色值
     * @param strokeWidth         描边宽度（dp）
     * @param gradientTopToBottom 渐变高度（dp）
     */
    public void setStyle(int strokeColor, int strokeTwoColor, int gradientStartColor, int gradientEndColor, float strokeWidth, int gradientTopToBottom) {
        setStyle(strokeColor, strokeTwoColor, dip2px(getContext(), strokeWidth), new LinearGradient(0, 0, 0, dip2px(getContext(), gradientTopToBottom), new int[]{
                gradientStartColor, gradientEndColor}, null, Shader.TileMode.CLAMP));
    }

    /**
     * 设置风格，渐变
     *
     * @param strokeColor    主描边色值
     * @param strokeTwoColor 第二描边色值
     * @param strokeWidth    描边宽度（像素）
     * @param shader         渐变
     */
    private void setStyle(int strokeColor, int strokeTwoColor, float strokeWidth, Shader shader) {
        strokePaint.setAntiAlias(true);
        strokePaint.setDither(true);
        strokePaint.setFilterBitmap(true);
        strokePaint.setStrokeWidth(strokeWidth);
        // 描边颜色
        strokePaint.setColor(strokeColor);
        // 描边拐角处样式设置为圆角
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        //描边两端样式设置为圆形
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        //设置风格
        strokePaint.setStyle(Paint.Style.STROKE);
        //设置字间距
        strokePaint.setLetterSpacing(letterSpace);

        // Two-outline mode: the second outline is 4 px narrower and is drawn over the first, so
        // the first shows only as an outer ring.
        isDoubleStroke = true;
        strokeTwoPaint.setAntiAlias(true);
        strokeTwoPaint.setDither(true);
        strokeTwoPaint.setFilterBitmap(true);
        strokeTwoPaint.setStrokeWidth(strokeWidth - 4);
        strokeTwoPaint.setColor(strokeTwoColor);
        strokeTwoPaint.setStrokeJoin(Paint.Join.ROUND);
        strokeTwoPaint.setStrokeCap(Paint.Cap.ROUND);
        strokeTwoPaint.setStyle(Paint.Style.STROKE);
        strokeTwoPaint.setLetterSpacing(letterSpace);

        gradientPaint.setAntiAlias(true);
        gradientPaint.setDither(true);
        gradientPaint.setFilterBitmap(true);
        gradientPaint.setShader(shader);
        gradientPaint.setStrokeJoin(Paint.Join.ROUND);
        gradientPaint.setStrokeCap(Paint.Cap.ROUND);
        gradientPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        gradientPaint.setLetterSpacing(letterSpace);
        gradientPaint.setFakeBoldText(true);

        float textSize = getTextSize();
        strokePaint.setTextSize(textSize);
        gradientPaint.setTextSize(textSize);
        strokeTwoPaint.setTextSize(textSize);
    }

    public StrokeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private static int dip2px(Context context, float dipValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel, e.g. 5 dp at density 2.75 gives 13.75 + 0.5 = 14.25,
        // truncated to 14.
        return (int) (dipValue * scale + 0.5f);
    }

    /**
     * 拆分行并确定行高与容器高度
     */
    private int initHeight() {
        // Line height is measured with strokePaint, from the font's top to its descent, plus
        // LineSpace converted to pixels.
        Paint.FontMetrics fontMetrics = strokePaint.getFontMetrics();
        // 底部和顶部的距离
        m_iFontHeight = (int) Math.ceil(fontMetrics.descent - fontMetrics.top) + dip2px(getContext(), LineSpace);
        string = (String) getText();
        // 每次测量都重新拆分，避免重复追加行
        m_String.clear();
        m_iRealLine = 0;
        char temp;
        int iPos = 0;
        int iLen = 0;

        // Each character is measured on its own with strokePaint, and widths are rounded up and
        // summed until the running total passes m_iTextWidth.
        for (int i = 0; i < string.length(); i++) {
            temp = string.charAt(i);
            float[] wd = new float[1];
            String st = String.valueOf(temp);
            strokePaint.getTextWidths(st, wd);
            // A newline ends the current line without being included. Text ending in a newline
            // adds no empty last line, and empty text yields zero lines.
            if (temp == '\n') {
                m_iRealLine++;
                m_String.addElement(string.substring(iPos, i));
                iPos = i + 1;
                iLen = 0;
            } else {
                iLen += (int) Math.ceil(wd[0]);
                // The line ends before character i, and i-- makes the loop measure that character
                // again as the start of the next line. The i > iPos check lets a single character
                // wider than m_iTextWidth still form its own line instead of looping forever.
                if (iLen > m_iTextWidth && i > iPos) {
                    m_iRealLine++;
                    m_String.addElement(string.substring(iPos, i));
                    iPos = i;
                    iLen = 0;
                    i--;
                } else if (i == string.length() - 1) {
                    m_iRealLine++;
                    m_String.addElement(string.substring(iPos, string.length()));
                    iPos = i;
                    iLen = 0;
                }
            }
        }
        // The height is kept even: with a line height of 31 and 1 line, 31 + 2 = 33 is odd, so it
        // becomes 31 + 3 = 34.
        m_iTextHeight = m_iFontHeight * m_iRealLine + 2;
        if (m_iTextHeight % 2 != 0) {
            m_iTextHeight = m_iFontHeight * m_iRealLine + 3;
        }
        return m_iTextHeight;
    }

    /**
     * 确定容器高度
     *
     * @param measureSpec 高度模式
     */
    private int measureHeight(int measureSpec) {
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        // initHeight runs before the mode check, so the lines are re-split on every measure even
        // when the parent fixes the height.
        int result = initHeight();
        // Under AT_MOST or EXACTLY the parent's size is used as is, whatever the text needs; only
        // UNSPECIFIED uses the computed text height.
        if (specMode == MeasureSpec.AT_MOST || specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        }
        return result;
    }

    /**
     * 确定容器宽度
     *
     * @param measureSpec 宽度模式
     */
    private int measureWidth(int measureSpec) {
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        // Under UNSPECIFIED the width is m_iTextWidth, the same width used for wrapping.
        int result = m_iTextWidth;
        if (specMode == MeasureSpec.AT_MOST || specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        }
        return result;
    }

    public int getM_iTextHeight() {
        return m_iTextHeight;
    }

    public int getM_iTextWidth() {
        return m_iTextWidth;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The first line sits on the TextView's own baseline, and each later line is lowered by
        // m_iFontHeight.
        int ssPos = getBaseline();
        // 根据返回的行数绘制
        for (int iCount = 0, jCount = 0; iCount < m_iRealLine; iCount++, jCount++) {
            // The free space on the row is split in half to centre the line. It uses m_iTextWidth,
            // not the view's measured width.
            int interval = (int) (m_iTextWidth - strokePaint.measureText((String) m_String.elementAt(iCount))) / 2;
            // Outlines are drawn before the fill, so the gradient covers the inner half of each
            // stroke and leaves an outer border.
            if (enableStroke) {
                canvas.drawText((String) m_String.elementAt(iCount), interval, ssPos + m_iFontHeight * jCount, strokePaint);
                if (isDoubleStroke) {
                    canvas.drawText((String) m_String.elementAt(iCount), interval, ssPos + m_iFontHeight * jCount, strokeTwoPaint);
                }
            }
            canvas.drawText((String) m_String.elementAt(iCount), interval, ssPos + m_iFontHeight * jCount, gradientPaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The superclass measures first, but both dimensions are then replaced by
        // setMeasuredDimension.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Height is measured before width, so initHeight has rebuilt the lines by the time onDraw
        // runs.
        int height = measureHeight(heightMeasureSpec);
        int width = measureWidth(widthMeasureSpec);
        setMeasuredDimension(width, height);
    }

    public void setEnableStroke(boolean enableStroke) {
        this.enableStroke = enableStroke;
    }

    public void setM_iTextWidth(int m_iTextWidth) {
        this.m_iTextWidth = m_iTextWidth;
        // Also passes the width to the TextView, so the view and the wrapping agree on the same
        // pixel width.
        setWidth(m_iTextWidth);
    }

    @Override
    public void setShadowLayer(float radius, float dx, float dy, int shadowColor) {
        // Only the outline paint gets the shadow; the gradient fill and the second outline are
        // drawn without it, and the superclass shadow is not set.
        strokePaint.setShadowLayer(radius, dx, dy, shadowColor);
    }
}
