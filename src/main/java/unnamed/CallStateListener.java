package unnamed;

/**
 * The Interface CallStateListener is how you LISTEN for changes in the call state
 *
 */
public interface CallStateListener {
    
   
    /**
     * The Enum CallState has all the states for the phone ie none, ringing, offhook;
     *
     */
    public enum CallState {
        /**
         * IDLE is the no-call state, the "none" in the comment above.
         */
        RINGING,
        OFFHOOK,
        IDLE
    }
    
    /**
     * On call state changed.
     *
     * @param newState the new state
     */
    void onCallStateChanged(CallState newState);
}
