/*
 * Runs every schedule in a ScheduleSet on a background thread, about every 30 ms, until stop is
 * called. Each pass holds the set's lock, and stop takes the same lock to stop and detach the set.
 */
package unnamed;

public class PollingLoop {
    final RunCounter statistics = new RunCounter();
    private ScheduleSet scheduler;
    private volatile boolean stopped;

    public PollingLoop(final ScheduleSet scheduler) {
        this.scheduler = scheduler;
    }

    public void runSchedulesOnce(final RunCounter statistics) {
        final ScheduleSet scheduler = this.scheduler;
        if (scheduler == null) {
            return;
        }
        synchronized (scheduler.getLock()) {
            // Checked again under the lock because stop may null the field after the unlocked
            // read.
            if (this.scheduler != null) {
                this.scheduler.runAll(statistics);
            }
        }
    }

    public void start() {
        new Thread("CommLibs") {
            @Override
            public void run() {
                while (!PollingLoop.this.stopped) {
                    PollingLoop.this.runSchedulesOnce(PollingLoop.this.statistics);
                    PollingLoop.this.sleep(30L);
                }
            }
        }.start();
    }

    private void sleep(final long millis) {
        try {
            // An interrupt only cuts this wait short; the loop keeps going until stopped is set.
            Thread.sleep(millis);
        } catch (InterruptedException ex) {
        }
    }

    public void stop() {
        this.stopped = true;
        // stop dereferences the scheduler, so it must be called at most once.
        synchronized (this.scheduler.getLock()) {
            this.scheduler.stop();
            this.scheduler = null;
        }
    }
}
