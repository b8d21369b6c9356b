package com.common.android.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.common.android.ads.platform.multiple.iconbanner.AutoScrollRecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AutoScrollRecyclerViewTest {

    @Test
    public void iconStripScrollsUntilStoppedAndLetsTapsThrough() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AutoScrollRecyclerView strip = new AutoScrollRecyclerView(activity);
        strip.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        strip.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                TextView icon = new TextView(parent.getContext());
                icon.setLayoutParams(new RecyclerView.LayoutParams(100, 100));
                return new RecyclerView.ViewHolder(icon) { };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                // 50 icons of 100 px give 5000 px of content in a 300 px strip, so it has room to
                // scroll for the whole test.
                return 50;
            }
        });
        activity.setContentView(strip, new ViewGroup.LayoutParams(300, 100));
        // Lets layout run, so the first offset is read from a laid-out strip.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, strip.computeHorizontalScrollOffset());

        strip.startAutoScroll();
        // idleFor advances the looper clock, so the scroll steps scheduled in these 500 ms run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        int moved = strip.computeHorizontalScrollOffset();
        assertTrue("moved " + moved, moved > 0);

        strip.pauseAutoScroll();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // While paused, another 500 ms must leave the offset exactly where it was.
        assertEquals(moved, strip.computeHorizontalScrollOffset());

        strip.resumeAutoScroll();
        strip.startAutoScroll(); // starting twice must not double the speed
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        int step = strip.computeHorizontalScrollOffset() - moved;
        // A second 500 ms window may move at most as far as the first, plus 4 px of slack; a
        // doubled speed would move about twice as far.
        assertTrue("step " + step, step > 0 && step <= moved + 4);

        // while idle the strip does not steal taps from its icons
        long now = SystemClock.uptimeMillis();
        assertFalse(strip.onInterceptTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0)));
        strip.stopAutoScroll();
    }
}
