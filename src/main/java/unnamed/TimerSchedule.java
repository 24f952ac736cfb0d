/*
 * Polls TimerTask2 instances, where each run checks whether the interval has elapsed and a task is
 * requeued while still active.
 */
package unnamed;

public class TimerSchedule extends TaskSchedule {
    public TimerSchedule() {
        super("TimerSchedule");
    }

    // We only allow scheduling of TimerTask-derived instances.
    @Override
    public boolean offer(Task2 t) {
        boolean ret;

        ret = false;
        if (t instanceof TimerTask2) {
            ret = super.offer(t);
        }

        return ret;
    }
}
