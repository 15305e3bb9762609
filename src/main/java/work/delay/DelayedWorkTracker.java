/*
 * Holds a WorkSpec back until its next run time and then hands it to the WorkScheduler. It keeps
 * at most one pending runnable per work id, so rescheduling or cancelling replaces the earlier
 * timer.
 */
package work.delay;

import androidx.work.Logger;
import androidx.work.RunnableScheduler;

import java.util.HashMap;
import java.util.Map;

import model.WorkSpec;

public class DelayedWorkTracker {
    static final String TAG = Logger.tagWithPrefix("DelayedWorkTracker");

    final WorkScheduler scheduler;

    private final RunnableScheduler alarmManager;

    private final Map<String, Runnable> pendingRunnables;

    public DelayedWorkTracker(WorkScheduler scheduler,RunnableScheduler alarmManager){
        this.scheduler=scheduler;
        this.alarmManager=alarmManager;
        this.pendingRunnables=new HashMap<>();
    }

    /**
     * Any runnable still pending for the same id is cancelled first. The delay is the next run
     * time minus now: a run time 5000 ms ahead gives 5000, and a time already past gives a
     * negative value.
     */
    public void schedule(final WorkSpec workSpec){
        Runnable runnable=pendingRunnables.remove(workSpec.id);
        if(runnable!=null){
            alarmManager.cancel(runnable);
        }
        Runnable workRunnable=new Runnable() {
            @Override
            public void run() {
                Logger.get().debug(TAG,String.format("Scheduling work %s", workSpec.id));
                scheduler.schedule(workSpec);
            }
        };
        pendingRunnables.put(workSpec.id,workRunnable);
        long now = System.currentTimeMillis();
        long delay = workSpec.getNextRunTime() - now;
        alarmManager.scheduleWithDelay(delay,workRunnable);
    }

    public void cancel(String workSpecId){
        Runnable runnable=pendingRunnables.remove(workSpecId);
        if(runnable!=null){
            alarmManager.cancel(runnable);
        }
    }

}
