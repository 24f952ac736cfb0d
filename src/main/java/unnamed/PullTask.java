/*
 * Adapts a PullDriver to the task lifecycle, and TaskSchedule requeues it after each run while the
 * driver's ready returns true.
 */
package unnamed;

public class PullTask extends BaseTask {

    private PullDriver driver; 

    public PullTask(PullDriver d) {
        driver = d;
    }
    
    @Override
    public boolean isReady() {
        //  by default this task defers its readiness check to its 
        //  associated driver.
        return ((driver != null) ? driver.ready() : false);
    }
    
    @Override
    public String describe() {
        return "PullTask::drivePull";
    }

    @Override
    public boolean execute() {
        boolean ret;

        // Outside state 2 (running) pull is skipped, and false makes TaskSchedule log an error.
        if (getState() != 2) {
            ret = false;
        }
        else {
            if (driver != null) {
                driver.pull();
            }
            ret = true;
        }

        return ret;
    }
}
