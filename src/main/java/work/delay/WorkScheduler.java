/*
 * Single-method hook that takes a WorkSpec; the implementing class decides how it is scheduled.
 */
package work.delay;

import model.WorkSpec;

/**
 * What DelayedWorkTracker hands a WorkSpec to once its delay is over; the caller supplies it.
 */
public interface WorkScheduler {
    void schedule(WorkSpec workSpec);
}
