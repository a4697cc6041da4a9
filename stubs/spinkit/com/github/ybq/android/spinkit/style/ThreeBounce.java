/*
 * Stand-in for Android-SpinKit's ThreeBounce (com.github.ybq:Android-SpinKit), which no registry
 * here serves. It is not the library: a plain Drawable that draws three dots in the colour given,
 * with only the members LoadingHelper calls.
 */
package com.github.ybq.android.spinkit.style;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class ThreeBounce extends Drawable {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ThreeBounce() {
        paint.setColor(0xff000000);
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidateSelf();
    }

    /**
     * Draws three still dots, unlike the library's ThreeBounce, which animates them bouncing; this
     * stub never animates.
     */
    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        float radius = Math.min(b.width() / 6f, b.height() / 2f);
        for (int i = 0; i < 3; i++)
            canvas.drawCircle(b.left + b.width() * (2 * i + 1) / 6f, b.exactCenterY(), radius * 0.8f, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public int getIntrinsicWidth() {
        return 120;
    }

    @Override
    public int getIntrinsicHeight() {
        return 40;
    }
}
