/*
 * Singleton that receives call-state callbacks from TelephonyManager, records them as a CallState
 * and forwards them to the registered CallStateListeners. startListening must be called to
 * subscribe and to seed callState from the current telephony state; until then callState is null.
 * Each RINGING and OFFHOOK callback is forwarded and marks a call active. IDLE is forwarded only
 * after an active call, so repeated IDLE callbacks reach listeners once.
 */
package unnamed;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import unnamed.CallStateListener.CallState;

/**
 * This class is used to monitor telephony changes with Android 
 * TelephonyManager and to dispatch updates to meetings components
 */
public class PhoneStateMonitor extends PhoneStateListener {
	
	private static PhoneStateMonitor instance = null;
	
	/**
	 * Set only by RINGING and OFFHOOK callbacks, not by startListening, so a call already running
	 * at startup causes no IDLE dispatch when it ends.
	 */
	private boolean callActive = false;
	
	private ListenerCollection<CallStateListener> listeners = new ListenerCollection<CallStateListener>();
		
	private CallState callState;

	
	/**
	 * Private constructor for singleton
	 */
	private PhoneStateMonitor() {
	}
	
	/**
	 * Return instance
	 */
	public static synchronized PhoneStateMonitor getInstance() {
		
		if (instance == null) {
			
			instance = new PhoneStateMonitor();
		}
		
		return instance;
	}
	
	/**
	 * Register listeners with telephone manager
	 */
	public void startListening() {
		
		TelephonyManager tm = (TelephonyManager) AppContext.getInstance().getContext().getSystemService(Context.TELEPHONY_SERVICE);
		// Passes the static instance, which is this object when the method is reached through
		// getInstance.
		tm.listen(instance, LISTEN_CALL_STATE);
		
		int state = tm.getCallState();
		callState = toPhoneState(state);
	}
	
	private CallState toPhoneState(int state) {
		
		//Assume IDLE
		CallState res = CallState.IDLE;
		
		// Unknown codes stay IDLE.
		switch (state) {
		
		case TelephonyManager.CALL_STATE_IDLE    : res = CallState.IDLE;    break;
		case TelephonyManager.CALL_STATE_RINGING : res = CallState.RINGING; break;
		case TelephonyManager.CALL_STATE_OFFHOOK : res = CallState.OFFHOOK; break;
		}
		
		return res;
	}
	
	/**
	 * Implement PhoneStateListener
	 */
	@Override
	public void onCallStateChanged(int state, String incomingNumber) {
		
		switch (state) {
		
		case TelephonyManager.CALL_STATE_IDLE:
			callState = CallState.IDLE;
			Logger2.info("CALL_STATE_IDLE");
			if (callActive) {
				
				callActive = false;
				// Listeners are notified while the collection's lock is held, and null entries are
				// skipped.
				synchronized (listeners) {
                	
                	for (CallStateListener listener : listeners) {
                		
                		if (listener != null) {
                			
                			listener.onCallStateChanged(callState);
                		}
                	}
                }
			}
			break;
			
		case TelephonyManager.CALL_STATE_RINGING:
			callState = CallState.RINGING;
			Logger2.info("CALL_STATE_RINGING");
			callActive = true;
			synchronized (listeners) {
            	
            	for (CallStateListener listener : listeners) {
            		
            		if (listener != null) {
            			
            			listener.onCallStateChanged(callState);
            		}
            	}
            }
			break;
			
		case TelephonyManager.CALL_STATE_OFFHOOK:
			callState = CallState.OFFHOOK;
			Logger2.info("CALL_STATE_OFFHOOK");
			callActive = true;
			synchronized (listeners) {
            	
            	for (CallStateListener listener : listeners) {
            		
            		if (listener != null) {
            			
            			listener.onCallStateChanged(callState);
            		}
            	}
            }
			break;
		}
		
		super.onCallStateChanged(state, incomingNumber);
	}
	
	/**
	 * Add a listener
	 */
	public void addListener(CallStateListener listener) {
		
		listeners.add(listener);
	}
	
	/**
	 * Remove a listener
	 */
	public void removeListener(CallStateListener listener) {
		
		listeners.remove(listener);
	}
	
	/**
	 * Get the current phone state
	 */
	public CallState getPhoneState() {
		
		return callState;
	}
	
	/**
	 * With a network, only OFFHOOK counts as a call; without one, RINGING counts too. Before
	 * startListening, callState is null, which counts as active only when there is no network.
	 */
	public boolean isPhoneCallActive() {
		
		boolean isPhoneCallActive = false;
		boolean bNetworkAvailable = NetworkStatus.getInstance().isNetworkAvailable();
		if (bNetworkAvailable) {
			
			if (callState == CallState.OFFHOOK) {
				
				isPhoneCallActive = true;
			}
		} else {
			
			if (callState != CallState.IDLE) { 
								
				isPhoneCallActive = true;
			}
		}
		
		return isPhoneCallActive;
	}
}
