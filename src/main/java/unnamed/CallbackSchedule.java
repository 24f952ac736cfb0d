/*
 * Restricts a TaskSchedule to CallbackTask instances, and any other task is refused with false
 * before it is queued.
 */
package unnamed;

public class CallbackSchedule extends TaskSchedule {

    public CallbackSchedule() {
        super("CallbackSchedule");
    }

    @Override
    public boolean offer(Task2 task) {
        boolean ret;

        ret = false;
        if (task instanceof CallbackTask) {
            ret = super.offer(task);
        }

        return ret;
    }
}
