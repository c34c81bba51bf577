/*
 * Parses an .lrc file into two parallel lists sorted by time and draws them centred on the current
 * line. It re-renders only when a playback position maps to a different line than before. It
 * listens to MusicDataManager only while attached to a window. A tap is turned back into a line
 * index from its distance to the centre, using the same line height that drawing uses.
 */
package com.fenvirel.music;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Scrolling lyric view for an .lrc file. It follows the playing position of MusicDataManager,
 * centres and highlights the current line, and a tap on a line (once playable) reports that
 * line's time and text.
 */
public class MusicLyricView extends View implements MusicDataManager.PlaybackListener {

    /**
     * Receives the tapped line's start time in milliseconds, taken from the parsed time tag, and
     * that line's text.
     */
    public interface OnPlayerClickListener {
        void onPlayerClick(long pos, String text);
    }

    /** [mm:ss.xx] time tags; one line may carry several. */
    private static final Pattern TIME_TAG = Pattern.compile("\\[(\\d{1,2}):(\\d{1,2})(?:[.:](\\d{1,3}))?]");

    /**
     * Start times in milliseconds, ascending after setLyricFile; entry i belongs to lines entry i,
     * so the two lists must always be filled and cleared together.
     */
    private final List<Long> times = new ArrayList<>();
    private final List<String> lines = new ArrayList<>();
    private final Paint normalPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint currentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float lineSpace;
    private String hint = "";
    /**
     * Index of the highlighted line; it stays 0 while there are no lines.
     */
    private int currentLine;
    /**
     * Until this is true, a tap is consumed but nothing is reported.
     */
    private boolean playable;
    private OnPlayerClickListener onPlayerClickListener;

    public MusicLyricView(Context context) {
        this(context, null);
    }

    public MusicLyricView(Context context, AttributeSet attrs) {
        super(context, attrs);
        normalPaint.setColor(0x99ffffff);
        normalPaint.setTextAlign(Paint.Align.CENTER);
        currentPaint.setColor(Color.WHITE);
        currentPaint.setTextAlign(Paint.Align.CENTER);
        // Both values are converted to pixels now, so the paints and lineSpace are ready before
        // the first onDraw.
        setTextSize(15);
        setLineSpace(15);
    }

    public void setOnPlayerClickListener(OnPlayerClickListener listener) {
        this.onPlayerClickListener = listener;
    }

    /** Space between lines, in dp. */
    public void setLineSpace(float spacing) {
        // Converts dp to pixels for the current screen density; lineHeight adds this to the text
        // size.
        lineSpace = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, spacing, getResources().getDisplayMetrics());
        invalidate();
    }

    /** Text size in sp. */
    public void setTextSize(int size) {
        // The same pixel size goes to both paints, so the highlighted line is as tall as the
        // others and the row spacing stays even.
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, getResources().getDisplayMetrics());
        normalPaint.setTextSize(px);
        currentPaint.setTextSize(px);
        invalidate();
    }

    public void setPlayable(boolean playable) {
        this.playable = playable;
    }

    /** Text shown while there are no lyric lines; clears the current lyrics. */
    public void setHint(String hint) {
        // A null hint becomes "" because onDraw passes the hint straight to drawText.
        this.hint = hint == null ? "" : hint;
        times.clear();
        lines.clear();
        currentLine = 0;
        invalidate();
    }

    /** Reads an .lrc file in the given charset; lines without a time tag are skipped. */
    public void setLyricFile(File file, String charset) throws IOException {
        // Each entry is {time, index into texts}; sorting these pairs keeps every time tied to its
        // own text.
        List<long[]> order = new ArrayList<>();
        List<String> texts = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), charset))) {
            String line;
            while ((line = reader.readLine()) != null) {
                Matcher m = TIME_TAG.matcher(line);
                List<Long> lineTimes = new ArrayList<>();
                int end = 0;
                while (m.find()) {
                    // Minutes and seconds become milliseconds; "[01:02]" gives 60000 + 2000 =
                    // 62000.
                    long ms = Long.parseLong(m.group(1)) * 60000 + Long.parseLong(m.group(2)) * 1000;
                    if (m.group(3) != null) {
                        String frac = m.group(3);
                        // The fraction is scaled by its digit count: ".5" adds 500, ".45" adds 450
                        // and ".450" adds 450 ms, so "[01:02.45]" becomes 62450.
                        ms += frac.length() == 3 ? Long.parseLong(frac) : Long.parseLong(frac) * (frac.length() == 2 ? 10 : 100);
                    }
                    lineTimes.add(ms);
                    // Only the end of the last tag on the line is kept, so the text is whatever
                    // follows the final tag.
                    end = m.end();
                }
                String text = line.substring(end).trim();
                // A line with several tags adds its text once for each tag, so a chorus tagged at
                // 30 s and 90 s shows up twice. A line without a tag adds nothing.
                for (Long t : lineTimes) {
                    order.add(new long[]{t, texts.size()});
                    texts.add(text);
                }
            }
        }
        // Collections.sort is stable, so lines with equal times keep their file order.
        Collections.sort(order, (a, b) -> Long.compare(a[0], b[0]));
        times.clear();
        lines.clear();
        for (long[] entry : order) {
            times.add(entry[0]);
            // The int cast cannot overflow, because the index was taken from texts.size().
            lines.add(texts.get((int) entry[1]));
        }
        // The new lyrics start at their first line until the next position update arrives.
        currentLine = 0;
        invalidate();
    }

    /** Index of the line playing at the given position. */
    private int lineAt(long position) {
        // Returns the last line whose start time is not after the position. With times [0, 5000,
        // 9000], position 6000 gives 1 and 9000 gives 2. A position before the first time, or an
        // empty list, gives 0.
        int index = 0;
        for (int i = 0; i < times.size(); i++) {
            // The scan relies on times being ascending and stops at the first later entry.
            if (times.get(i) <= position) {
                index = i;
            } else {
                break;
            }
        }
        return index;
    }

    @Override
    public void onPositionChanged(long position) {
        int line = lineAt(position);
        // Redraws only when the line actually changes, so position ticks within one line cost
        // nothing.
        if (line != currentLine) {
            currentLine = line;
            // postInvalidate is used because it can be called from any thread, unlike invalidate.
            postInvalidate();
        }
    }

    /**
     * Playback state is ignored, because only the position moves the lyrics.
     */
    @Override
    public void onPlaybackStateChanged(PlaybackStateCompat state) {
    }

    @Override
    public void onMetadataChanged(MediaMetadataCompat metadata) {
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration is tied to attachment, so a view that is off screen gets no callbacks.
        MusicDataManager.getInstance().addPlaybackListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removed before super runs, so no position update reaches a detached view.
        MusicDataManager.getInstance().removePlaybackListener(this);
        super.onDetachedFromWindow();
    }

    private float lineHeight() {
        // Row pitch in pixels; onDraw and onTouchEvent must use the same value, or taps select the
        // wrong line.
        return normalPaint.getTextSize() + lineSpace;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        if (lines.isEmpty()) {
            canvas.drawText(hint, centerX, centerY, normalPaint);
            return;
        }
        for (int i = 0; i < lines.size(); i++) {
            // Rows are placed relative to the vertical centre. With centerY 400 and a row height
            // of 60, line currentLine+2 is drawn at y 520 and line currentLine-1 at y 340.
            float y = centerY + (i - currentLine) * lineHeight();
            // Rows more than one row height beyond either edge are skipped; rows just outside the
            // edge are still drawn, so text partly on screen is kept.
            if (y < -lineHeight() || y > getHeight() + lineHeight()) {
                continue;
            }
            canvas.drawText(lines.get(i), centerX, y, i == currentLine ? currentPaint : normalPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Claiming ACTION_DOWN is what makes the matching ACTION_UP arrive here.
            return true;
        }
        if (event.getAction() == MotionEvent.ACTION_UP && playable && !lines.isEmpty()) {
            // Maps the tap back to a row. With height 800, row height 60 and a tap at y 530, (530
            // - 400) / 60 = 2.17, which rounds to 2, so the line is currentLine + 2.
            int index = currentLine + Math.round((event.getY() - getHeight() / 2f) / lineHeight());
            // A tap above the first row or below the last one gives an index out of range and is
            // not reported.
            if (index >= 0 && index < lines.size() && onPlayerClickListener != null) {
                onPlayerClickListener.onPlayerClick(times.get(index), lines.get(index));
            }
            // performClick runs even when no line was hit, so accessibility click handling still
            // sees the tap.
            performClick();
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean performClick() {
        // Overridden only to call super; onTouchEvent calls it on each handled tap.
        return super.performClick();
    }
}
