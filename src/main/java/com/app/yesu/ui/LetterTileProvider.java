/*
 * Draws a circle with one piece of text centred on it. draw fills the largest circle that fits the
 * bounds, then sizes the text to the radius and centres its measured bounds rather than its
 * baseline. Alpha and colour filters apply to both paints. Outside the class, tiles come only from
 * the builder; getInstance returns one shared grey tile without text.
 */
package com.app.yesu.ui;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

/**
 * A letter tile: one letter in white, centred on a circle of the given colour. Tiles are made by
 * the builder from getInstance().createBuilder().
 */
public class LetterTileProvider extends Drawable {

    /**
     * Created lazily under the class lock, with empty text, so it draws a plain grey circle.
     */
    private static LetterTileProvider instance;

    private final String letter;
    private final Paint shapePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect textBounds = new Rect();

    private LetterTileProvider(String letter, int color) {
        this.letter = letter;
        shapePaint.setColor(color);
        textPaint.setColor(Color.WHITE);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public static synchronized LetterTileProvider getInstance() {
        if (instance == null) {
            instance = new LetterTileProvider("", Color.GRAY);
        }
        return instance;
    }

    public LetterTileBuilder createBuilder() {
        return new LetterTileBuilder();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        // Example: bounds of 100 by 60 give radius 30, a circle touching the top and bottom edges.
        float radius = Math.min(bounds.width(), bounds.height()) / 2f;
        canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), radius, shapePaint);
        if (letter.length() > 0) {
            textPaint.setTextSize(radius);
            textPaint.getTextBounds(letter, 0, letter.length(), textBounds);
            // Subtracting the text bounds' centre shifts the baseline so the glyph's visual centre
            // lands on the tile's centre.
            canvas.drawText(letter, bounds.exactCenterX(), bounds.exactCenterY() - textBounds.exactCenterY(), textPaint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        shapePaint.setAlpha(alpha);
        textPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        shapePaint.setColorFilter(colorFilter);
        textPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    public static class LetterTileBuilder {

        public LetterTileProvider build(String letter, int color) {
            // A null letter becomes empty text, which draw skips, leaving only the circle.
            return new LetterTileProvider(letter == null ? "" : letter, color);
        }
    }
}
