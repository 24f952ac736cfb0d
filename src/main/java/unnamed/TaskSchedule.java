package unnamed;

import java.util.Vector;

/**
 * The TaskSchedule class implements the collector for a specific subclass
 * of Task instances.
 */
public abstract class TaskSchedule implements Schedule {

    /**
     * FIFO queue of pending tasks: offer appends at the end and run takes from the front.
     */
    private Vector tasks = new Vector();
    private String name;

    public TaskSchedule(String n) {
        // The ": " suffix is part of the name, so log lines read "PullSchedule: ..." and getName
        // returns it too.
        name = n + ": ";
    }

    /**
     * Attempts to schedule a task which must be a TaskSchedule defined
     * task and runnable.  Otherwise the request will be silently
     * ignored.
     *
     * @param task the task to be scheduled, which must be a TaskSchedule defined Task
     * @return true if the task was successfully scheduled, false otherwise
     */
    @Override
    public boolean offer(Task2 task) {
        boolean ret;

        ret = false;

        if (task.isRunnable()) {
            //  update the task state to pending (1) to allow the specific Task
            //  subclass to intervene.
            if (task.transition(1) == true) {
                //  add to the internal list for later processing.
                tasks.addElement(task);
                ret = true;
            }
        }

        return ret;
    }

    /**
     * Runs this schedule to work on its assigned tasks. Tasks which are
     * not pending at this point are silently dropped and are not rescheduled.
     *
     * @param rc the number of executed tasks will be added to this, if provided
     */
    @Override
    public void run(RunCounter rc) {
        Task2 task;
        int count;
        int elements;

        if (!tasks.isEmpty()) {
            // The size is taken once. Tasks re-offered during this pass are appended after it and
            // wait for the next run, so each task executes at most once per run.
            elements = tasks.size();
            count = 0;

            while (elements > 0) {
                task = (Task2)tasks.elementAt(0);
                tasks.removeElementAt(0);
                --elements;

                //  since we're notified independently of our reschedule
                //  method, it's possible we could get a state mismatch if
                //  the client has decided to cancel us.  detect it.
                if (task.getState() != 1) {
                    continue;
                }

                executeTask(task);
                ++count;
            }
            // Only executed tasks are counted; skipped ones are not. An empty queue adds nothing.
            if (rc != null) {
                rc.add(count);
            }
        }
    }

    /**
     * Given a task in the pending state, initiate its processing.
     *
     * @param task the task to be processed
     */
    private void executeTask(Task2 task) {
        //  move the task to indicate it is running (2); this allows
        //  the schedule set types to intervene if needed.
        if (task.transition(2) == false ||
                task.execute() == false) {
            Logger.error(name + "error executing the task");
        }

        //  if the task was in a bad state after executing it, log
        //  the failure and continue.
        if (task.transition(3) == false) {
            Logger.error(name + "task in bad state after execution");
        }

        //  and now return this task to our queue to be processed
        //  again if it is ready.
        if (task.isReady() && task.isRunnable() && offer(task) == false) {
            Logger.error(name + "failed to reschedule task");
        }
    }

    /**
     * Retrieves the name associated with the schedule.
     *
     * @return the name of the TaskSchedule
     */
    @Override
    public String getName() {
        return name;
    }

    /**
     * Cause the Schedule to terminate its existing tasks.
     */
    @Override
    public void stop() {
        int x;
        int size;

        size = tasks.size();

        // most of the state transitions are only valid from on transition
        // id to another.  As a last ditch approach here, we simply go right
        // to the cleanup (4) state.

        for (x = 0; x < size; ++x) {
            ((Task2)tasks.elementAt(x)).transition(4);
        }
    }
}
