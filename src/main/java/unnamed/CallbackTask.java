/*
 * Runs a CallbackDriver through the task lifecycle, where execute calls drive only in state 2
 * (running) and returns false otherwise.
 */
package unnamed;

public class CallbackTask extends BaseTask {

    private CallbackDriver driver; 

    public CallbackTask(CallbackDriver d) {
        driver = d;
    }
    
    @Override
    public boolean isReady() {
        //  this task is never rescheduled on its own.
        return false;
    }
    
    @Override
    public String describe() {
        return "CallbackTask::driveCallback";
    }

    @Override
    public boolean execute() {
        boolean ret;

        if (getState() != 2) {
            ret = false;
        }
        else {
            // A null driver still returns true, so TaskSchedule logs no execution error.
            if (driver != null) {
                driver.drive();
            }
            ret = true;
        }

        return ret;
    }
}
