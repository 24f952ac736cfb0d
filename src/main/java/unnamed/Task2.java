package unnamed;

/**
 * The Task interface defines the expected operations of any executable
 * object that supports a scheduling framework. A simple definition is
 * that a task encompasses the steps over time required to process some
 * state of the application.
 */
public interface Task2 {

    /**
     * Retrieves an indication of whether the task wants to be processed
     * again.
     *
     * @return true if the task has work to perform
     */
    public boolean isReady();

    /**
     * Explicitly transition the task to another state.
     *
     * @param s the state to transition to
     * @return true if the state was successfully transitioned
     */
    public boolean transition(int s);

    /**
     * Retrieves a descriptive label for the task.
     *
     * @return label summarizing the task
     */
    public String describe();

    /**
     * Gives the subclass an opportunity to cause its work to become performed.
     *
     * @return true if the execution was successful, false otherwise
     */
    public boolean execute();

    /**
     * Retrieves the current state of the task.
     *
     * @return the state value of the task
     */
    public int getState();

    /**
     * Retrieves a flag indicating whether the task can be re-entered into a scheduler.
     *
     * @return true if the task should be executed another time
     */
    public boolean isRunnable();
}
