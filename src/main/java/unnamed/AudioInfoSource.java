package unnamed;

import com.seltaren.android.gotomeeting.net.rest.meeting.audio.PhoneNumber;

import java.util.List;

/**
 * Read access to the meeting's audio configuration, with change notification. AudioInfo2 keeps a
 * single instance.
 */
public interface AudioInfoSource {

	public interface AudioInfoListener {
        // Notification of overall change to audio info
		void onAudioInfoChanged();
	}

	public enum AudioMode {
		eNone("None"),
		eHybrid("Hybrid"),
		ePstn("PSTN"),
		/**
		 * Labels are not the setting strings parsed by AudioInfo2: eCustom's label is "Custom",
		 * but the setting value is "Private".
		 */
		eVoip("VOIP"),
		eCustom("Custom");

		private String label;
		private AudioMode(String label) {
			this.label = label;
		}
		public String getLabel() {
			return label;
		}
	}

	public void addListener(AudioInfoListener listener);

	public void removeListener(AudioInfoListener listener);

	/**
	 * Registers for audio setting change notifications.
	 */
	public void register();

	/**
	 * Unregister any listeners that this object created.
	 */
	public void unregister();

	/**
	 * Refreshes all of the AudioInfo fields and notifies the listeners of changes
	 */
	public void refresh();

	public AudioMode getAudioMode();

	/**
	 * Null when no phone numbers are available.
	 */
	public PhoneNumber getDefaultPhoneNumber();

	/**
	 * In AudioInfo2, null until the list is first built by refresh.
	 */
	public List<PhoneNumber> getPhoneNumbers();

	/**
	 * Passing null makes getDialNumber fall back to the default number again.
	 */
	public void setDialNumber(String dialNumber);

	/**
	 * Returns the phone number to dial: the one that was set, or else the
	 * default phone number.
	 */
	public String getDialNumber();

	/**
	 * Get the custom audio message for meeting
	 * @return the custom audio message
	 */
	public String getCustomMessage();

	/**
	 * Determines if VOIP is available to use.
	 * @return true if VOIP is available; false otherwise
	 */
	public boolean isVoipAvailable();

	/**
	 * Determines if PSTN is available to use.
	 * @return true if PSTN is available; false otherwise
	 */
	public boolean isPstnAvailable();

	/**
	 * Determines if custom (a.k.a. private) audio is available to use.
	 * @return true if custom audio is available; false otherwise
	 */
	public boolean isCustomAudio();

	/**
	 * Returns true if we have a phone number for the user's current country, or a single
	 * default phone number
	 * @return true if such a phone number is available, false otherwise
	 */
	public boolean isLocalNumberAvailable();
}
