package com.cyrobex.track.custom;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * Watches touches on their way to the child map without consuming any of them.
 */
public class TouchableWrapper extends FrameLayout {

    /**
     * Built on the thread that creates the view, so the delayed up report runs on that thread's
     * looper.
     */
    Handler handler = new Handler();
    boolean pressed;

    public TouchableWrapper(Context context) {
        super(context);
    }

    private UpdateListener updateListener;

    public void setUpdateListener(UpdateListener updateListener) {
        this.updateListener = updateListener;
    }

    public interface UpdateListener {
        void actionDown();

        void actionUp();
    }

    // Reports touch down at once; touch up only if no new touch starts within a second.
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:

                long upTime = SystemClock.uptimeMillis();

                if (updateListener != null) {
                    updateListener.actionDown();
                }

                this.pressed = true;
                // Drops any pending up report, so a new touch within a second of the last release
                // suppresses that release's actionUp.
                this.handler.removeCallbacksAndMessages(null);

                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                this.pressed = false;

                this.handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again when the delayed task runs, so a press that started in the
                        // meantime keeps actionUp from firing.
                        if (!TouchableWrapper.this.pressed && updateListener != null) {
                            updateListener.actionUp();
                        }
                    }
                }, 1000);

                break;
        }
        // Every event is still forwarded to the map. ACTION_CANCEL is handled like ACTION_UP; other
        // actions change nothing here.
        return super.dispatchTouchEvent(event);
    }

}
