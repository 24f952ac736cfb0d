package unnamed;

/**
 * The PushDriver interface should be implemented by any client wishing to push 
 * queued data.
 */
public interface PushDriver {

    /**
     * This method is called to see if the driver wants to be run again.
     * 
     * @return true if the driver wants to be run, false if not.
     */
    public boolean ready();

    /**
     * This method will be called when there is an opportunity to push.
     */
    public void push();
}
