package unnamed;

/**
 * This interface should be implemented by an object that wishes to have
 * a callback invoked.
 */
public interface CallbackDriver {

    /**
     * This method will be called when it's time to perform the actions
     * associated with the callback.
     */
    public void drive();
}
