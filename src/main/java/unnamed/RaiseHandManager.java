/*
 * Singleton that follows the shared "AllCanRaiseHand" and "RaisedHand" settings between start and
 * stop and passes them on to RaiseHandListeners. The local hand state is taken from setting events
 * for my participant id. toggleRaisedHand publishes the opposite value through
 * VideoSettingsPublisher instead of changing it directly, so raisedHand changes only when the
 * setting comes back.
 */
package unnamed;

public class RaiseHandManager implements RaiseHandController, EventListener {

    private static RaiseHandController instance;

    public static synchronized RaiseHandController getInstance() {

        if (instance == null) {
            instance = new RaiseHandManager();
        }

        return instance;
    }

    private ListenerCollection<RaiseHandController.RaiseHandListener> listeners = new ListenerCollection<RaiseHandController.RaiseHandListener>();

    /**
     * Both values start false and change only through setting events.
     */
    private boolean allCanRaiseHand = false;
    private Boolean raisedHand = false;
    /**
     * Makes the read in toggleRaisedHand wait for an update in progress in
     * onParticipantSettingChanged.
     */
    private final Object raisedHandLock = new Object();

    private RaiseHandManager() {}

    
    //
    // Lifecycle
    //

    @Override
    public void start() {
        // Register for events
        SharedSettings sharedSettingsMgr = SharedSettingsHolder.getSharedSettings();
        sharedSettingsMgr.addListener("AllCanRaiseHand", this);
        sharedSettingsMgr.addListener("RaisedHand", this);
    }
    
    @Override
    public void toggleRaisedHand() {
        // Publishes the inverse of the last received value; a raisedHand of false publishes true.
        synchronized (raisedHandLock) {
            // Toggle the current setting (raised->lowered, lowered->raised)
            VideoSettingsPublisher.getInstance().publishRaisedHand(!raisedHand);
        }
    }
    
    @Override
    public boolean isAllCanRaiseHand() {
        return allCanRaiseHand;
    }
   
    //
    // Setting changes
    //

    // Allow Raise Hand if event setting is changed
    @Override
    public void onGlobalSettingChanged(String name, DataContainer setting) {

        // Update the state
        allCanRaiseHand = setting.getBoolean("Value");

        // Notify the listeners
        for (RaiseHandListener listener: listeners) {
            // Every global change sets the flag from the setting's "Value" boolean, and listeners
            // hear it even when the value is unchanged.
            if (listener != null) {
                listener.onAllCanRaiseHandChanged(allCanRaiseHand);
            }
        }
    }

    // Me RaisedHand value is changed
    @Override
    public void onParticipantSettingChanged(String name, int participantId, DataContainer setting) {
        synchronized (raisedHandLock) {
            // Update the state
            if (participantId == AttendeeListModel.getInstance().getMyParticipantId()) {

                // Any nonzero "Value" counts as raised; updates for other participants are
                // ignored.
                raisedHand = (setting.getInt("Value") != 0);

                // Notify the listeners
                for (RaiseHandListener listener: listeners) {
                    if (listener != null) {
                        listener.onRaisedHandChanged(raisedHand);
                    }
                }
            }
        }
    }

    @Override
    public void onReset() {
        // Nothing to do here.
    }
    
  //
    // Listeners
    //

    @Override
    public void addListener(RaiseHandListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(RaiseHandListener listener) {
        listeners.remove(listener);
    }

    
    @Override
    public void stop() {
        // Deregister for events.
        SharedSettings sharedSettingsMgr = SharedSettingsHolder.getSharedSettings();
        // Both setting listeners are removed by name. The listeners registered here and the last
        // values stay as they are.
        sharedSettingsMgr.removeListener("AllCanRaiseHand");
        sharedSettingsMgr.removeListener("RaisedHand");
    }
}
