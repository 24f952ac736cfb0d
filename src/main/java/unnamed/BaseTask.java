package unnamed;

/**
 * The BaseTask provides that basic operations associated with a schedulable
 * entity. It is a base class for any tasks which will be put into a Schedule
 * implementation which in turn requires that the task maintain a state transition
 * protocol.
 */
public abstract class BaseTask implements Task2 {

    // 0 idle, 1 pending, 2 running, 3 complete, 4 cleanup
    private int state;

    public BaseTask() {
        state = 0;
    }
    
    @Override
    public int getState() {
        return state;                
    }
    
    @Override
    public boolean isRunnable() {
        // Only idle or complete tasks may be offered to a schedule.
        return ((state == 0) || (state == 3));
    }

    @Override
    public boolean transition(int s) {
        boolean ret;
        
        ret = true;
       
        // Moving to the current state succeeds without change, so transition(1) on a pending task
        // returns true.
        if (s != state) {
            //  by default cleanup can be transitioned to at anytime regardless
            //  of the current state.
            if (s == 4) {
                state = 4;
            }
            // moving from cleanup to complete is accepted but ignored.
            else if (!(state == 4 && s == 3)) {
                //  perform our default state  transition validation.  
                //  normal lifecycle flow is down the constant values with
                //  the exception of allowing complete to transition back
                //  to pending.  a new transition and schedule entry can
                //  then be re-issued.
                if ((state == 0 && s == 1) ||
                    (state == 1 && s == 2) ||
                    (state == 2 && s == 3) ||
                    (state == 3 && s == 1)) {
                   // The allowed moves are 0→1, 1→2, 2→3 and 3→1. Cleanup is terminal: from 4,
                   // only a move to 3 returns true, and it is ignored.
                   state = s; 
                }
                else {
                    // Any other move fails and leaves the state unchanged, for example idle to
                    // running.
                    ret = false;
                }
            }
        }

        return ret;
    }

    /**
     * Cancels the task by moving the state to cleanup.
     */
    public void cancel() {
        // This skips validation and makes the task non-runnable and skipped by TaskSchedule.run.
        state = 4;
    }
}
