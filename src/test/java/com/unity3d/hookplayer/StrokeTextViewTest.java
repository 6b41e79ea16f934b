/*
 * Draws a StrokeTextView into a bitmap using native graphics and counts exact black pixels (the
 * outline) and exact white pixels (the fill).
 */
package com.unity3d.hookplayer;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The label draws its outline twin (black stroke) under its own white fill. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StrokeTextViewTest {
    @Test
    public void drawsWhiteTextWithBlackOutline() {
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.text, "HW")
                .addAttribute(android.R.attr.textSize, "48px")
                .build();
        StrokeTextView view = new StrokeTextView(RuntimeEnvironment.getApplication(), attrs);
        // Measuring with UNSPECIFIED lets the view take its text's natural size, and layout then
        // gives it that size, so the bitmap below has non-zero width and height.
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());

        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // A gray background ensures every pure black or pure white pixel comes from the view.
        canvas.drawColor(Color.GRAY);
        view.draw(canvas);

        int black = 0;
        int white = 0;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                // Only exact colour matches count, so anti-aliased edges are skipped; the
                // threshold of 20 asks for some solid stroke and fill.
                black += bitmap.getPixel(x, y) == Color.BLACK ? 1 : 0;
                white += bitmap.getPixel(x, y) == Color.WHITE ? 1 : 0;
            }
        }
        assertTrue("outline pixels " + black, black > 20);
        assertTrue("fill pixels " + white, white > 20);
    }
}
