/*
 * Queues push work for TaskSchedule, and because ScheduleRegistry offers a task to its schedules
 * in order, false here passes it on.
 */
package unnamed;

public class PushSchedule extends TaskSchedule {
    public PushSchedule() {
        super("PushSchedule");
    }

    // Only allow scheduling of PushTask instances.
    @Override
    public boolean offer(Task2 task) {
        boolean ret;

        ret = false;

        if (task instanceof PushTask) {
            ret = super.offer(task);
        }

        return ret;
    }
}
