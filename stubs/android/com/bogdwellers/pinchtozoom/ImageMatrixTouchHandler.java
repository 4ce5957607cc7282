// Stand-in for pinchtozoom's ImageMatrixTouchHandler: zooms and pans an ImageView's matrix with two fingers; see README
package com.bogdwellers.pinchtozoom;

import android.content.Context;
import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

public class ImageMatrixTouchHandler implements View.OnTouchListener {

    private static final float MAX_ZOOM = 8f;

    private final ScaleGestureDetector scaleDetector;
    private ImageView imageView;
    private Matrix matrix;
    private float baseScale;
    private float lastFocusX, lastFocusY;
    private boolean twoFingers;
    private boolean refocus;

    public ImageMatrixTouchHandler(Context context) {
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                float current = currentScale();
                // The picture stays between its fitted size and MAX_ZOOM times that.
                float target = Math.max(baseScale, Math.min(current * factor, baseScale * MAX_ZOOM));
                factor = target / current;
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
    }

    private float currentScale() {
        float[] values = new float[9];
        matrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    /** Takes over the view's current (fitted) matrix the first time the view is touched. */
    private void attach(ImageView view) {
        if (imageView == view && matrix != null) return;
        imageView = view;
        matrix = new Matrix(view.getImageMatrix());
        view.setScaleType(ImageView.ScaleType.MATRIX);
        view.setImageMatrix(matrix);
        float[] values = new float[9];
        matrix.getValues(values);
        baseScale = values[Matrix.MSCALE_X] > 0 ? values[Matrix.MSCALE_X] : 1f;
    }

    private static float focusX(MotionEvent e) {
        float sum = 0;
        for (int i = 0; i < e.getPointerCount(); i++) sum += e.getX(i);
        return sum / e.getPointerCount();
    }

    private static float focusY(MotionEvent e) {
        float sum = 0;
        for (int i = 0; i < e.getPointerCount(); i++) sum += e.getY(i);
        return sum / e.getPointerCount();
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (!(view instanceof ImageView)) return false;
        attach((ImageView) view);
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                // The pan restarts from the next move whenever a finger comes or goes, so the
                // picture does not jump.
                int remaining = event.getPointerCount()
                        - (event.getActionMasked() == MotionEvent.ACTION_POINTER_UP ? 1 : 0);
                twoFingers = remaining >= 2;
                refocus = true;
                break;
            case MotionEvent.ACTION_MOVE:
                if (twoFingers && event.getPointerCount() >= 2) {
                    float fx = focusX(event);
                    float fy = focusY(event);
                    if (!refocus) matrix.postTranslate(fx - lastFocusX, fy - lastFocusY);
                    refocus = false;
                    lastFocusX = fx;
                    lastFocusY = fy;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                twoFingers = false;
                break;
            default:
                break;
        }
        imageView.setImageMatrix(matrix);
        imageView.invalidate();
        return true;
    }
}
