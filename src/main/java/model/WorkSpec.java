/*
 * id is a public field that anyone may reassign, while nextRunTime is fixed at construction and
 * has only a getter.
 */
package model;

/**
 * A unit of work to run at a given time, as work.delay.DelayedWorkTracker schedules it.
 */
public class WorkSpec {
    public String id;

    private long nextRunTime;

    public WorkSpec(String id, long nextRunTime) {
        this.id = id;
        this.nextRunTime = nextRunTime;
    }

    /**
     * Wall-clock time in milliseconds.
     */
    public long getNextRunTime() {
        return nextRunTime;
    }
}
