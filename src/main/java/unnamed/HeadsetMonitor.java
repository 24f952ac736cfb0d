/*
 * Keeps a process-wide flag of whether a wired or bluetooth headset is connected and, on request,
 * opens the bluetooth SCO voice link with timed retries. register stores the Context and
 * subscribes the inner receiver to headset plug, bluetooth connect and disconnect, adapter state
 * and SCO state broadcasts. The receiver updates headsetConnected and scoAudioOn, and updateState
 * reads them to decide whether to start SCO. A Timer then calls retrySco until SCO comes up or the
 * retries run out. unregister needs the Context stored by register, and on success it clears the
 * singleton so the next getInstance builds a fresh monitor.
 */
package unnamed;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Bundle;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Tracks whether a wired or bluetooth headset is connected.
 */
public class HeadsetMonitor {
	/**
	 * Created lazily by getInstance and set back to null by unregister.
	 */
	private static HeadsetMonitor instance = null;

	private Context context = null;
	
	/**
	 * Non-null exactly while SCO retries are scheduled. It is guarded by this object's lock, and
	 * updateState checks it to refuse a second start.
	 */
	private Timer timer = null;
	
	/**
	 * Set from SCO audio state broadcasts; it becomes true once the link reports connected.
	 */
	private boolean scoAudioOn = false;
	/**
	 * Written by the receiver on each broadcast and returned by isHeadsetConnected.
	 */
	private boolean headsetConnected = false;
	private boolean micAvailable = false;
	
	private final int minValue = 0;
	/**
	 * With a 5000 ms period and 6 retries, ticks 1 to 5 restart SCO and tick 6 cancels, so
	 * retrying ends about 30 seconds after updateState.
	 */
	private final int timeoutMs = 5000;
	private final int maxRetries = 6;
	private int retryCount = minValue;
	
	private HeadsetMonitor() { }
	
	/**
	 * Synchronized on the class, so two threads cannot each create an instance.
	 */
	public synchronized static HeadsetMonitor getInstance() {
		if (instance == null) {
			instance = new HeadsetMonitor();
		}
		return instance;
	}

	
	
	public void register (Context context) {
		this.context = context;
		IntentFilter intentFilter = new IntentFilter (Intent.ACTION_HEADSET_PLUG);
		intentFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
		intentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
		intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		intentFilter.addAction(AudioManager.ACTION_SCO_AUDIO_STATE_CHANGED);
		
		// The receiver is a field, so this same object is later passed to unregisterReceiver.
		this.context.registerReceiver (headsetReceiver, intentFilter);
	}
	
	/**
	 * This cancels the SCO retry timer, and stops SCO and resets audio mode only when SCO was on or
	 * still being retried. If unregisterReceiver throws, for
	 * example when nothing was registered, the error is logged and the singleton is not cleared.
	 */
	public void unregister() {
        try {
            if(context!=null){
            	// The lock below only guards the timer swap, so a retrySco tick already waiting
            	// sees a null timer and returns.
            	AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE); 
            	context.unregisterReceiver(headsetReceiver);
            	boolean retrying;
            	synchronized (this) {
            		retrying = timer != null;
            		if (retrying) {
            			timer.cancel();
            			timer = null;
            		}
            	}
            	// retrying covers the case where SCO was started but never reported connected, so
            	// the link and the communication mode set by updateState are still undone.
            	if (scoAudioOn || retrying) {
            		audioManager.stopBluetoothSco();
            		audioManager.setMode(AudioManager.MODE_NORMAL);
            	}
        	}
            instance = null;
        } catch(Exception e) {
    		Logger2.info("Exception in cleanup() method of Headset.");
        }
	}
	
	private BroadcastReceiver headsetReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			
			Bundle bundle = intent.getExtras();
	        String action = intent.getAction();
	        final AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

	        // Computed from the audio manager on every broadcast; the branches below may override
	        // it with what the intent itself reports.
	        headsetConnected = audio.isWiredHeadsetOn() || audio.isBluetoothA2dpOn();
	        
	        if (AudioManager.ACTION_SCO_AUDIO_STATE_CHANGED.equals(action)) {
	            // The default of -1 matches neither state, so an intent without the extra, or an
	            // intermediate state such as connecting, leaves scoAudioOn unchanged.
	            int status = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, -1);
	            if (status == AudioManager.SCO_AUDIO_STATE_CONNECTED) {
	            	scoAudioOn = true;
	            } else if (status == AudioManager.SCO_AUDIO_STATE_DISCONNECTED) {
	            	scoAudioOn = false;
	            }
	        }
	        else if(BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)){
	        	Logger2.info("BluetoothDevice.ACTION_ACL_CONNECTED");
	        	try{
	        		BluetoothDevice btDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
	        		BluetoothClass btClass = btDevice.getBluetoothClass();
	        		int clz = btClass.getDeviceClass();
	        		// Only headset, hands-free and headphone classes count; any other device keeps
	        		// the value computed above.
	        		if(clz == BluetoothClass.Device.AUDIO_VIDEO_WEARABLE_HEADSET
	        			|| clz == BluetoothClass.Device.AUDIO_VIDEO_HANDSFREE
	        			|| clz == BluetoothClass.Device.AUDIO_VIDEO_HEADPHONES){
	        			
	        			// Bluetooth device connected. Mark connected flag
	        			headsetConnected = true;
	        		}
	        	}
	        	catch(Exception ex){
	        		// Any failure reading the device or its class, for example a missing device
	        		// extra, is treated as no headset.
	        		headsetConnected = false;
	        	}
	        }
	        else if(BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)){
	        	Logger2.info("BluetoothDevice.ACTION_ACL_DISCONNECTED");
	        	try{
	        		BluetoothDevice btDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
	        		BluetoothClass btClass = btDevice.getBluetoothClass();
	        		int clz = btClass.getDeviceClass();
	        		if(clz == BluetoothClass.Device.AUDIO_VIDEO_WEARABLE_HEADSET
	        			|| clz == BluetoothClass.Device.AUDIO_VIDEO_HANDSFREE
	        			|| clz == BluetoothClass.Device.AUDIO_VIDEO_HEADPHONES){
	        			
	        			// Bluetooth device disconnected. 
	        			headsetConnected = audio.isWiredHeadsetOn();
	        		}
	        	}
	        	catch(Exception ex){
	        		headsetConnected = false;
	        	}
	        }  
	        else if(BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)){
	        	Logger2.info("BluetoothAdapter.ACTION_STATE_CHANGED");
	        	// The MIN_VALUE default matches neither off state, so an intent without the extra
	        	// changes nothing here.
	        	int adapter_state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, Integer.MIN_VALUE);
	        	if(BluetoothAdapter.STATE_TURNING_OFF == adapter_state || BluetoothAdapter.STATE_OFF==adapter_state){
	        		// Bluetooth is going off, so only a wired headset can remain connected
	        		headsetConnected= audio.isWiredHeadsetOn();
	        	}
	        }
	        else {
		        // Only the headset plug broadcast reaches this branch. Its extras give state 1 for
		        // plugged and microphone 1 when the headset has a mic.
		        Integer state = (Integer)bundle.get("state");
		        String name = (String)bundle.get("name");
		        Integer microphone = (Integer)bundle.get("microphone");

		        Logger2.info("Current head set configuration - state: " + (state == 1? "plugged" : "unplugged") + ", name: " + name + ", microphone: " + (microphone == 1? "" : "no ") + "mic");
		        // A plugged wired headset or an active A2DP route counts as connected; for
		        // example, state 0 with A2DP on still gives true.
		        headsetConnected = state == 1 || audio.isBluetoothA2dpOn();
	        }
		}
	};
	
	/**
	 * Routes the voice through a connected bluetooth headset: starts its SCO link and asks again
	 * every timeoutMs, at most maxRetries times, until the link reports it is up.
	 */
	public synchronized void updateState() {
		final AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		// Returns early when there is no headset, SCO is already up, a wired headset is on, or
		// retries are already running.
		if (!headsetConnected || scoAudioOn || audio.isWiredHeadsetOn() || timer != null) {
			return;
		}
		// Reset so each run gets the full retry budget.
		retryCount = minValue;
		// Communication mode is set before SCO starts; unregister restores MODE_NORMAL.
		audio.setMode(AudioManager.MODE_IN_COMMUNICATION);
		audio.startBluetoothSco();
		timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				retrySco(audio);
			}
		}, timeoutMs, timeoutMs);
	}

	/**
	 * Runs on the Timer thread. Sharing the lock with updateState and unregister keeps the timer
	 * check and the cancel together.
	 */
	private synchronized void retrySco(AudioManager audio) {
		// A tick queued before the cancel can still run; this check turns it into a no-op.
		if (timer == null) {
			return;
		}
		// Because of short-circuit evaluation, once scoAudioOn is true the counter is not
		// advanced.
		if (scoAudioOn || ++retryCount >= maxRetries) {
			timer.cancel();
			timer = null;
		} else {
			audio.startBluetoothSco();
		}
	}

	public boolean isHeadsetConnected() {
		return headsetConnected;
	}

}
