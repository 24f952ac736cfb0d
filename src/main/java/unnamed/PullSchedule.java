/*
 * Queues pull work for TaskSchedule, and a false return from offer lets ScheduleRegistry try its
 * next registered schedule.
 */
package unnamed;

public class PullSchedule extends TaskSchedule {
    public PullSchedule() {
        super("PullSchedule");
    }

    // Only allow scheduling of PullTask instances.
    @Override
    public boolean offer(Task2 task) {
        boolean ret;

        ret = false;

        if (task instanceof PullTask) {
            ret = super.offer(task);
        }

        return ret;
    }
}
