/*
 * An ImageView that clips its drawing to a rectangle whose left corners, right corners, or both
 * are rounded with a fixed radius of 18 pixels. The flags come either from XML attributes or from
 * the three-argument code constructor. onDraw rebuilds the clip path from the current size before
 * letting ImageView draw inside it.
 */
package ir.solvezo.opencartapp.customcontrol;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import ir.solvezo.opencartapp.R;

public class RoundRectCornerImageView extends ImageView {

    // In pixels
    private float radius = 18.0f;

    private Path path;
    private RectF rect;

    /**
     * Each constructor overwrites both flags; they are read only in onDraw.
     */
    public Boolean mRadiusRight = true;
    public Boolean mRadiusLeft = true;


    public RoundRectCornerImageView(Context context) {
        this(context, null, -1);
    }

    public RoundRectCornerImageView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public RoundRectCornerImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RoundRectCornerImageView, 0, 0);

        // A flag counts only when its string is exactly "true", so a missing attribute means
        // square corners.
        String radiusRightStr = typedArray.getString(R.styleable.RoundRectCornerImageView_radiusRight);
        String radiusLeftStr = typedArray.getString(R.styleable.RoundRectCornerImageView_radiusLeft);

        mRadiusRight = "true".equals(radiusRightStr);
        mRadiusLeft = "true".equals(radiusLeftStr);
        typedArray.recycle();

        init();
    }

    /**
     * Null arguments are stored as given and throw on unboxing in onDraw.
     */
    public RoundRectCornerImageView(Context context, Boolean hasRightRadius, Boolean hasLeftRadius) {
        super(context);

        mRadiusRight = hasRightRadius;
        mRadiusLeft = hasLeftRadius;

        init();
    }


    /**
     * One Path is made here and reused for every draw.
     */
    private void init() {
        path = new Path();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        // Built from the current size on each draw, so the clip follows resizes.
        rect = new RectF(0, 0, this.getWidth(), this.getHeight());

        // Radius pairs (x, y): top-left, top-right, bottom-right, bottom-left
        float[] radii = new float[]{0, 0, 0, 0, 0, 0, 0, 0};

        if(mRadiusLeft){
            radii[0] = radius;
            radii[1] = radius;

            radii[6] = radius;
            radii[7] = radius;
        }

        if(mRadiusRight){
            radii[2] = radius;
            radii[3] = radius;

            radii[4] = radius;
            radii[5] = radius;
        }

        // Resetting clears the previous draw's shape. Clipping before super.onDraw is what
        // confines the image to the rounded shape, and with both flags false the clip is a plain
        // rectangle.
        path.reset();
        path.addRoundRect(rect, radii, Path.Direction.CW);
        canvas.clipPath(path);
        super.onDraw(canvas);
    }

}
