/*
 * Unit of work that may throw from execute and reports progress as an int.
 */
package unnamed;

public interface Task {
    void execute() throws Exception;

    void onProgress(int value);
}
