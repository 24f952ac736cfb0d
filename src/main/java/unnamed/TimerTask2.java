package unnamed;

/**
 * The TimerTask class defines a timeout event which may be re-occurring
 * or a one-shot deal. When the internal timer expires while the task is
 * run, the user-supplied timer callback is invoked.
 */
public class TimerTask2 extends BaseTask {

    private TimeSource clock;
    private long startTime;
    private boolean active;
    private boolean oneShot;
    private boolean cancelled;
    private long interval;
    private TimerCallback callback;
    private ScheduleSet owner;

    public TimerTask2(TimerCallback cb, long i, ScheduleSet o) {
        clock = SystemTimeSource.getInstance();
        // startTime 0 means not started: execute does nothing until start sets it. A clock reading
        // of 0 would count as not started.
        startTime = 0;
        active = true;
        oneShot = false;
        cancelled = false;
        callback = cb;
        interval = i;
        owner = o;
    }

    /**
     * Sets the timeout period.  If the once parameter is true, the timer
     * stops after the next timeout, otherwise it keeps running.
     *
     * @param i the timeout period
     * @param once stop after the next timeout?
     */
    public void setTimeout(long i, boolean once) {
        interval = i;
        oneShot = once;
    }

    /**
     * Starts (or restarts) the timer and offers the task to its owner.
     */
    public void start() {
        // Restarting measures the period from now.
        startTime = clock.now();
        cancelled = false;
        active = true;
        // The result of offer is ignored. After cancel2 the task is in cleanup, so this offer is
        // refused and the timer does not resume.
        owner.offer(this);
    }

    /**
     * Explicitly stops the timer from running. This will transition the
     * task state to cleanup.
     */
    public void cancel2() {
        cancelled = true;
        active = false;
        // transition the task to cleanup state here since the schedule will
        // no longer need to take care of it. this operation allows the schedule
        // set to be shutdown more cleanly.
        transition(4);
    }

    /**
     * Returns true if the task is ready for execution.
     */
    @Override
    public boolean isReady() {
        // whether or not we are ready depends on whether we still have a
        // timer callback associated with us, and whether the interval is
        // still running.
        return (callback != null && active);
    }

    /**
     * Provides a descriptive description for this class.
     */
    @Override
    public String describe() {
        return "TimerTask::driveTimeout";
    }

    /**
     * Executes the timer task, which is to see if the timer
     * period has elapsed and if so inform the user/client that
     * a timeout occurred.
     */
    @Override
    public boolean execute() {
        boolean ret;
        long now;

        ret = false;

        if (getState() != 2 || callback == null) {
            ret = false;
        }
        else if (cancelled) {
            ret = true;
        }
        else {

            if (startTime != 0) {
                now = clock.now();
                // Example: startTime 1000, interval 500. At now 1400 nothing fires. At now 1500 it
                // fires and startTime becomes 1500, so the next firing is measured from the actual
                // firing time.
                if (now - startTime < interval) {
                    ret = true;
                }
                else {
                    //  update the time to the current time, and perform the
                    //  client callback.
                    startTime = now;
                    // The callback runs before a one-shot timer turns inactive.
                    callback.onTimeout();
                    ret = true;
                    //  a one-shot timer is no longer active once it fired.
                    active = !oneShot;
                }
            }
        }

        return ret;
    }
}
