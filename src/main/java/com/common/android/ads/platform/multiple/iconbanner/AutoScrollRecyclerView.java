/*
 * A RecyclerView that scrolls itself by a small step about sixty times a second while auto-scroll
 * is on. startAutoScroll posts a Runnable that scrolls 2 pixels on each axis and then reposts
 * itself. stopAutoScroll clears the flag and removes any pending post. A scroll listener records
 * the latest scroll state, and the touch handlers read it to decide whether to take touch events.
 */
package com.common.android.ads.platform.multiple.iconbanner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.ref.WeakReference;

public class AutoScrollRecyclerView extends RecyclerView {

    private boolean enabled = true;

    /**
     * Latest state reported by the scroll listener, read by both touch handlers.
     */
    private int scrollState;

    private boolean scrollActive;
    private boolean autoScrolling;

    AutoScrollTask scrollTask = new AutoScrollTask(this);

    private OnScrollListener scrollStateListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);

            scrollState = newState;
        }
    };

    public AutoScrollRecyclerView(@NonNull Context context) {
        this(context, null);
    }

    public AutoScrollRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoScrollRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        addOnScrollListener(scrollStateListener);
    }

    public void startAutoScroll() {
        // Removes any pending post before starting, so only one chain of tasks is ever queued.
        if (autoScrolling) {
            stopAutoScroll();
        }
        scrollActive = true;
        autoScrolling = true;
        // 1000 / 60 is integer division, giving a 16 ms delay, roughly one frame at 60 fps.
        postDelayed(scrollTask, 1000 / 60);
    }

    public void stopAutoScroll() {
        autoScrolling = false;

        removeCallbacks(scrollTask);
    }

    public void pauseAutoScroll() {
        stopAutoScroll();
    }

    public void resumeAutoScroll() {
        startAutoScroll();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        // The view takes the gesture from its children whenever a scroll is in progress; when
        // idle, children get the touch.
        return scrollState != SCROLL_STATE_IDLE;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean handled = false;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_UP:
                // Down and up are consumed only while idle, so they are passed on during a scroll.
                handled = scrollState == SCROLL_STATE_IDLE;
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_POINTER_UP:
                handled = false;
                break;
            default:
                handled = true;
                break;
        }
        return handled;
    }

    /**
     * Declares a scroll task that can be used to scroll this view.
     */
    static class AutoScrollTask implements Runnable {

        /**
         * A weak reference means a queued task does not hold the view strongly.
         */
        private final WeakReference<AutoScrollRecyclerView> viewRef;

        public AutoScrollTask(AutoScrollRecyclerView view) {
            viewRef = new WeakReference<>(view);
        }

        @Override
        public void run() {
            AutoScrollRecyclerView view = viewRef.get();
            // The chain ends as soon as the view is gone or either flag is false.
            if (view != null && view.autoScrolling && view.scrollActive) {
                view.scrollBy(2, 2);
                // Each run schedules the next one, so scrolling continues until stopAutoScroll
                // removes the pending callback.
                view.postDelayed(view.scrollTask, 1000 / 60);
            }
        }
    }
}
