package unnamed;

public interface RaiseHandController {

    interface RaiseHandListener {
        /**
         * Raised-hand capability for all participants changed value.
         * @param all - True when all can use raised hand, else False
         */
        void onAllCanRaiseHandChanged(boolean all);

        void onRaisedHandChanged(boolean raisedHand);
    }

    public void start();
    
    /**
     * Requests the opposite of the current state; the result arrives later through
     * onRaisedHandChanged.
     */
    public void toggleRaisedHand();
    
    /**
     * Used to determine if all can use raised hand.
     */
    public boolean isAllCanRaiseHand();

    // Event Listener
    public void addListener(RaiseHandListener listener);

    public void removeListener(RaiseHandListener listener);
    
    /**
     * Removes the registrations made by start.
     */
    public void stop();
}
