package unnamed;

import java.util.Vector;

/**
 * The ScheduleRegistry is a simple collector object which hosts up a set of
 * individual Schedule instances.  The object may then interrogate a Task instance
 * in order to dispatch it to whichever schedule claims to handle it.
 * When triggered the various Schedule instances are then run, causing their
 * queued Task instances to be executed.
 */
public class ScheduleRegistry implements ScheduleSet {

    /**
     * Registration order is dispatch order: offer gives a task to the first schedule that accepts
     * it, and runAll runs the schedules in this same order.
     */
    private Vector schedules = new Vector();
    /**
     * The lock is only handed out through getLock. No method here synchronizes on it, so callers
     * that share the set between threads must hold it themselves.
     */
    private Object lock = new Object();

    /**
     * Tests if the specified schedule is managed by this set.
     *
     * @param s the schedule to test for
     * @return true only if the schedule is a member of this set
     */
    public boolean contains(Schedule s) {
        int x;
        Schedule current;

        for (x = 0; x < schedules.size(); x++) {
            current = (Schedule)schedules.elementAt(x);

            // Membership is by identity, not equals, so two distinct but equal schedules can both
            // be registered.
            if (current == s) {
                return true;
            }
        }

        return false;
    }

    /**
     * Adds the specified schedule to the set if it hasn't already been added.
     *
     * @param s the schedule to register
     */
    public void register(Schedule s) {
        // A duplicate registration is ignored, but the total is still logged.
        if (contains(s) == false) {
            schedules.addElement(s);
        }
        Logger.debug("Register schedule " + s.getName() + " total=" + schedules.size());
    }

    /**
     * Attempt to schedule a task.
     *
     * @param task the task to be scheduled, which must be a Schedule defined Task
     * @return true if the task was successfully scheduled, false otherwise
     */
    @Override
    public boolean offer(Task2 task) {
        boolean ret;
        int x;
        Schedule s;

        ret = false;
        // A task that is not runnable returns false without the error log below.
        if (task.isRunnable()) {
            for (x = 0; x < schedules.size(); x++) {
                s = (Schedule)schedules.elementAt(x);
                if (s.offer(task)) {
                    ret = true;
                    break;
                }
            }
            // No break happened here, so x equals the number of schedules tried. For example, with
            // three schedules it logs "Of 3 schedules".
            if (ret == false) {
                Logger.error("Of " + x + " schedules, no match for task " +
                        task.describe());
            }
        }

        return ret;
    }

    /**
     * Instructs each of the registered schedules to run.
     */
    @Override
    public void runAll(RunCounter runCounter) {
        int x;
        Schedule s;

        for (x = 0; x < schedules.size(); x++) {
            s = (Schedule)schedules.elementAt(x);
            s.run(runCounter);
        }
    }

    /**
     * Retrieves the object which is to be used to synchronize access to
     * the ScheduleSet.
     *
     * @return the object used for synchronization
     */
    @Override
    public Object getLock() {
        return lock;
    }

    /**
     * Stops each of the registered schedules.
     */
    public void stopAll() {
        int x;
        Schedule s;

        for (x = 0; x < schedules.size(); x++) {
            s = (Schedule)schedules.elementAt(x);
            s.stop();
        }
    }

    /**
     * Cause the ScheduleSet to terminate its existing schedules.
     */
    @Override
    public void stop() {
        // The schedules are stopped before they are dropped, so their queued tasks reach cleanup.
        // Afterwards the registry is empty and must be registered again.
        stopAll();
        schedules.removeAllElements();
    }
}
