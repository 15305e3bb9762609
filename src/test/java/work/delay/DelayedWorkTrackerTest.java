/*
 * Checks a DelayedWorkTracker by wrapping a WorkScheduler that only records the ids it receives.
 * Delays run through a Handler on the Robolectric main looper, so the test moves time forward with
 * idleFor and checks what has been handed on at each step.
 */
package work.delay;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import androidx.work.RunnableScheduler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import model.WorkSpec;

import static org.robolectric.Shadows.shadowOf;

/**
 * Work is handed on when its time comes; scheduling the same id again replaces the earlier
 * schedule, and a cancelled one never runs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DelayedWorkTrackerTest {

    @Test
    public void scheduleReplaceAndCancel() {
        final Handler handler = new Handler(Looper.getMainLooper());
        // Handler posts let the idleFor calls decide when delayed work runs, and removeCallbacks
        // drops the same Runnable that was posted.
        RunnableScheduler onMainLooper = new RunnableScheduler() {
            @Override
            public void scheduleWithDelay(long delayInMillis, Runnable runnable) {
                handler.postDelayed(runnable, delayInMillis);
            }

            @Override
            public void cancel(Runnable runnable) {
                handler.removeCallbacks(runnable);
            }
        };
        // This list records only ids, in order of arrival, so the last assertion can compare the
        // whole list as one string.
        final List<String> handedOn = new ArrayList<String>();
        DelayedWorkTracker tracker = new DelayedWorkTracker(new WorkScheduler() {
            @Override
            public void schedule(WorkSpec workSpec) {
                handedOn.add(workSpec.id);
            }
        }, onMainLooper);

        long now = System.currentTimeMillis();
        tracker.schedule(new WorkSpec("sync", now + 5000));
        tracker.schedule(new WorkSpec("sync", now + 10000));
        tracker.schedule(new WorkSpec("backup", now + 3000));
        tracker.cancel("backup");
        // Nothing has run after 6000 ms: the 10000 ms schedule replaced sync's 5000 ms one, and
        // backup's 3000 ms run was cancelled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(6000));
        assertEquals(0, handedOn.size());
        // With 4500 ms more, 10500 ms have passed, which is beyond sync's 10000 ms, so sync is
        // handed on exactly once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4500));
        assertEquals("[sync]", handedOn.toString());
    }
}
