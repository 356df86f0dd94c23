/*
 * Draws a span's text as a badge: a rounded background with a 3dp corner radius, then the text in
 * its own color and size on top. getSize reserves the text width plus 3dp on each side, the same
 * width as the rectangle drawn.
 */
package ru.ok.androidtv.util;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.style.ReplacementSpan;

public class RoundedBadgeSpan extends ReplacementSpan {

    private int backgroundColor;
    private int textColor;

    public RoundedBadgeSpan(int backgroundColor, int textColor) {

        this.backgroundColor = backgroundColor;
        this.textColor = textColor;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end,
                     float x, int top, int y, int bottom, Paint paint) {

        // Measures with the incoming paint before its text size is changed below, so the width
        // matches the value getSize returns.
        float rectWidth = paint.measureText(text.subSequence(start, end).toString());

        RectF badgeRect = new RectF(x, top, x + rectWidth + ViewUtils.dpToPx(3) * 2, bottom);

        paint.setColor(backgroundColor);
        canvas.drawRoundRect(badgeRect, ViewUtils.dpToPx(3), ViewUtils.dpToPx(3), paint);

        paint.setColor(textColor);
        paint.setTextSize(ViewUtils.dpToPx(11.5f));
        // The text starts 4.5dp in from the left edge and sits 1.5dp above the baseline.
        canvas.drawText(text, start, end, x + ViewUtils.dpToPx(4.5f),
            y - ViewUtils.dpToPx(3) / 2f, paint);
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {

        return (int) (ViewUtils.dpToPx(3) + paint.measureText(text.subSequence(start, end).toString()) + ViewUtils.dpToPx(3));
    }
}
