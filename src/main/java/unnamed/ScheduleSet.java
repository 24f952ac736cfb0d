package unnamed;

/**
 * The ScheduleSet interface defines an object whose sole purpose is to host
 * the derived Schedule instances.
 */
public interface ScheduleSet {

    /**
     * Retrieves the object which is to be used to synchronize access to
     * the ScheduleSet.
     * 
     * @return the object used for synchronization
     */
    public Object getLock();

    /**
     * Instructs the ScheduleSet to run all of the contained schedules, thus
     * processing any available tasks.
     * 
     * @param runCounter the cumulative tally of tasks will be added to this, if provided
     */
    public void runAll(RunCounter runCounter);

    /**
     * Attempt to schedule a task.
     *
     * @param task the task to be scheduled, which must be a Schedule defined Task
     * @return true if the task was successfully scheduled, false otherwise
     */
    public boolean offer(Task2 task);

    /**
     * Cause the ScheduleSet to terminate its existing schedules.
     */
    public void stop();
}
