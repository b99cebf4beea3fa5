/*
 * Feeds hand-built down, move and up events to a SwipeTouchListener whose four callbacks each
 * append one letter to a StringBuilder, then compares the letters against the expected order of
 * swipes. JUnit makes a new test instance for each test, so the listener and its buffer start
 * empty every time; tearDown stops Device.
 */
package bible.with.commentaries.whereasheigh;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import bible.with.commentaries.Device;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SwipeTouchListenerTest {

    private final StringBuilder swipes = new StringBuilder();

    private final SwipeTouchListener listener = new SwipeTouchListener(RuntimeEnvironment.getApplication()) {
        @Override public void onSwipeLeft() { swipes.append("L"); }
        @Override public void onSwipeRight() { swipes.append("R"); }
        @Override public void onSwipeTop() { swipes.append("T"); }
        @Override public void onSwipeBottom() { swipes.append("B"); }
    };

    @After
    public void tearDown() {
        Device.stop();
    }

    private void fling(float dx, float dy, long ms) {
        View view = new View(RuntimeEnvironment.getApplication());
        long t = SystemClock.uptimeMillis();
        // Each fling starts at (200, 200), moves halfway after ms/2 and lifts at the full offset
        // after ms; for example, fling(-300, 20, 100) lifts at (-100, 220) after 100 ms.
        listener.onTouch(view, MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 200, 0));
        listener.onTouch(view, MotionEvent.obtain(t, t + ms / 2, MotionEvent.ACTION_MOVE, 200 + dx / 2, 200 + dy / 2, 0));
        listener.onTouch(view, MotionEvent.obtain(t, t + ms, MotionEvent.ACTION_UP, 200 + dx, 200 + dy, 0));
    }

    @Test
    public void flingsAlongTheDominantAxisPickTheSwipe() {
        // The larger of |dx| and |dy| picks the axis, so -300 against 20 gives L; on the vertical
        // axis a negative dy is expected to give T and a positive one B.
        fling(-300, 20, 100);
        fling(300, -20, 100);
        fling(10, -300, 100);
        fling(-10, 300, 100);
        // Too short on its axis: no swipe.
        fling(60, 0, 100);
        assertEquals("LRTB", swipes.toString());
    }
}
