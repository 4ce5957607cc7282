package com.cyrobex.track.helper;

import android.graphics.Rect;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;

/**
 * Tells when the soft keyboard opens or closes over a layout: the layout's visible part shrinks
 * by more than a quarter of the screen while the keyboard is up. The callbacks run on the main
 * thread.
 */
public class SoftKeyboard {

    public interface SoftKeyboardChanged {
        void onSoftKeyboardHide();

        void onSoftKeyboardShow();
    }

    private final ViewGroup layout;
    private SoftKeyboardChanged callback;
    private boolean shown;
    private final ViewTreeObserver.OnGlobalLayoutListener listener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            Rect visible = new Rect();
            layout.getWindowVisibleDisplayFrame(visible);
            int screen = layout.getRootView().getHeight();
            boolean open = screen > 0 && screen - visible.bottom > screen / 4;
            if (open != shown) {
                shown = open;
                if (callback != null) {
                    if (open) {
                        callback.onSoftKeyboardShow();
                    } else {
                        callback.onSoftKeyboardHide();
                    }
                }
            }
        }
    };

    public SoftKeyboard(ViewGroup layout, InputMethodManager im) {
        this.layout = layout;
        layout.getViewTreeObserver().addOnGlobalLayoutListener(listener);
    }

    public void setSoftKeyboardCallback(SoftKeyboardChanged callback) {
        this.callback = callback;
    }

    public void unRegisterSoftKeyboardCallback() {
        callback = null;
        ViewTreeObserver observer = layout.getViewTreeObserver();
        if (observer.isAlive()) {
            observer.removeOnGlobalLayoutListener(listener);
        }
    }
}
