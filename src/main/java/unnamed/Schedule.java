/*
 * TaskSchedule implements this, where offer queues tasks, run executes them and stop cleans them
 * up.
 */
package unnamed;

public interface Schedule {
    public String getName();

    public void run(RunCounter rc);

    public boolean offer(Task2 t);

    public void stop();
}
