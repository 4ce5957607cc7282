/*
 * Shows an image clipped to a rounded rectangle that fills the view's bounds. The corner radius
 * comes from the tk_ct styleable when the view is inflated from XML, and from the static default
 * otherwise. onDraw applies the clip before the image is drawn.
 */
package com.cyrobex.track.helper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.cyrobex.track.R;

@SuppressLint("AppCompatCustomView")
public class CustomImageView extends ImageView {

    /**
     * Static default radius; each view keeps its own value in mRadius.
     */
    public static float radius = 20f;

    /**
     * Copies the static default once, at construction, so later changes to radius do not reach
     * views that already exist.
     */
    private float mRadius = radius;

    public  CustomImageView(Context context){super(context);

    }
    @Override
    protected void onDraw(Canvas canvas) {

        Path clipPath = new Path();
        RectF rect = new RectF(0, 0, this.getWidth(), this.getHeight());

        clipPath.addRoundRect(rect, mRadius, mRadius, Path.Direction.CW);
        // Clipping before super.onDraw keeps the image's pixels inside the rounded shape.
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
    }



    public CustomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.tk_ct, 0, 0);

        mRadius = arr.getFloat(1, 20f);
        arr.recycle();
    }

    public CustomImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.tk_ct, defStyleAttr, 0);
        mRadius = arr.getFloat(1, 20f);
        arr.recycle();
    }
}
