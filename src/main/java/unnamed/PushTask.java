/*
 * Adapts a PushDriver to the task lifecycle, calling push only in state 2 (running).
 */
package unnamed;

public class PushTask extends BaseTask {

    private PushDriver driver; 

    public PushTask(PushDriver d) {
        driver = d;
    }
    
    @Override
    public boolean isReady() {
        // A null driver is never ready, so the task is not requeued after it runs.
        return ((driver != null) ? driver.ready() : false);
    }
    
    @Override
    public String describe() {
        return "PushTask::drivePush";
    }

    @Override
    public boolean execute() {
        boolean ret;

        if (getState() != 2) {
            ret = false;
        }
        else {
            if (driver != null) {
                driver.push();
            }
            ret = true;
        }

        return ret;
    }
}
