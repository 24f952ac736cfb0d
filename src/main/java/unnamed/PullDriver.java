package unnamed;

/**
 * The PullDriver interface should be implemented by clients which wish to be 
 * polled for data.
 */
public interface PullDriver {

    /**
     * This method is called to see if the driver wants to be run again.
     * @return true if the driver wants to be run, false if not.
     */
    public boolean ready();
    
    /**
     * This method will be called when there is an opportunity to pull.
     */
    public void pull();
}
