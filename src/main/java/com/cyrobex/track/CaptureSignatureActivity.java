/*
 * Lets the user draw a signature with a finger and returns it to the caller as PNG bytes. onCreate
 * inflates the layout, adds a signature view to the container and wires the save and clear
 * buttons, with save disabled at first. The view collects touch points into one Path and redraws
 * only the area around each new segment. Any touch enables save, and clear empties the path and
 * disables save again. Saving renders the container, either its background or plain white and then
 * its children, into a bitmap, returns it under "byteArray" with result code 1 and finishes.
 */
package com.cyrobex.track;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import java.io.ByteArrayOutputStream;

public class CaptureSignatureActivity extends AppCompatActivity implements View.OnClickListener {
    private signature mSignature;
    private Button btn_save;
    private LinearLayout ll_sign_container;

    /**
     * An inner, non-static class, so it can reach btn_save and ll_sign_container of the enclosing
     * activity.
     */
    public class signature extends View {
        float lastX;
        float lastY;
        Paint paint = new Paint();
        Path path = new Path();
        /**
         * Bounding box of the latest segment, reused on every event to limit the area redrawn.
         */
        final RectF dirtyRect = new RectF();

        public signature(Context context, AttributeSet attrs) {
            super(context, attrs);
            this.paint.setAntiAlias(true);
            this.paint.setColor(Color.BLACK);
            this.paint.setStyle(Paint.Style.STROKE);
            this.paint.setStrokeJoin(Paint.Join.ROUND);
            this.paint.setStrokeWidth(10.0f);
        }

        /**
         * Example: last point (10,20) and event (30,5) give left 10, right 30, top 5 and bottom
         * 20.
         */
        private void resetDirtyRect(float eventX, float eventY) {
            this.dirtyRect.left = Math.min(this.lastX, eventX);
            this.dirtyRect.right = Math.max(this.lastX, eventX);
            this.dirtyRect.top = Math.min(this.lastY, eventY);
            this.dirtyRect.bottom = Math.max(this.lastY, eventY);
        }

        public void clear() {
            this.path.reset();
            invalidate();
            btn_save.setEnabled(false);
        }

        /**
         * Redraws the whole path each time; the partial invalidate only narrows the area that is
         * repainted.
         */
        protected void onDraw(Canvas canvas) {
            canvas.drawPath(this.path, this.paint);
        }

        public boolean onTouchEvent(MotionEvent event) {
            float eventX = event.getX();
            float eventY = event.getY();
            // Any touch, even a single tap, enables saving.
            btn_save.setEnabled(true);
            switch (event.getAction()) {
                // ACTION_DOWN starts a new subpath at the finger without drawing anything.
                case 0:
                    this.path.moveTo(eventX, eventY);
                    this.lastX = eventX;
                    this.lastY = eventY;
                    return true;
                // ACTION_UP and ACTION_MOVE add the batched historical points before the current
                // one, so that fast strokes keep their shape.
                case 1:
                case 2:
                    resetDirtyRect(eventX, eventY);
                    int historySize = event.getHistorySize();
                    int i = 0;
                    while (i < historySize) {
                        float historicalX = event.getHistoricalX(i);
                        float historicalY = event.getHistoricalY(i);
                        this.path.lineTo(historicalX, historicalY);
                        i++;
                    }
                    this.path.lineTo(eventX, eventY);
                    break;
            }
            // Pads the box by 5 px, half the 10 px stroke, so the stroke edges are repainted; the
            // box above invalidates x 5..35 and y 0..25. On ACTION_DOWN the box is left over from
            // the previous event.
            invalidate((int) (this.dirtyRect.left - 5.0f), (int) (this.dirtyRect.top - 5.0f), (int) (this.dirtyRect.right + 5.0f), (int) (this.dirtyRect.bottom + 5.0f));
            this.lastX = eventX;
            this.lastY = eventY;
            return true;
        }

        public void save() {
            // The bitmap matches the container's size, so the container must already be laid out;
            // createBitmap throws if the width or height is zero.
            Bitmap bitmap = Bitmap.createBitmap(ll_sign_container.getWidth(), ll_sign_container.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            Drawable bgDrawable = ll_sign_container.getBackground();
            if (bgDrawable != null) {
                bgDrawable.draw(canvas);
            } else {
                canvas.drawColor(Color.WHITE);
            }
            // Draws the container and its children, including the signature view, over the
            // background painted just before.
            ll_sign_container.draw(canvas);
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // PNG is lossless, so the quality value of 50 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 50, stream);

            Intent intent = new Intent();
            intent.putExtra("byteArray", stream.toByteArray());
            // The caller reads result code 1 and the "byteArray" extra.
            setResult(1, intent);
            finish();
        }
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_save:
                this.mSignature.save();
                return;
            case R.id.btn_clear:
                this.mSignature.clear();
                return;
            default:
                return;
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signature);
        Button btn_clear = (Button) findViewById(R.id.btn_clear);
        ll_sign_container = (LinearLayout) findViewById(R.id.ll_sign_container);
        btn_save = (Button) findViewById(R.id.btn_save);
        // Created in code with null attributes, then added to the container.
        this.mSignature = new signature(this, null);

        ll_sign_container.addView(mSignature);
        btn_save.setOnClickListener(this);
        btn_clear.setOnClickListener(this);
        btn_save.setEnabled(false);
    }
}
