/*
 * Accumulates how many tasks TaskSchedule.run executed across one runAll pass.
 */
package unnamed;

public class RunCounter {
    private int count;

    public RunCounter() {
        count = 0;
    }

    public void add(int i) {
        count += i;
    }
}
