/*
 * Singleton that holds the meeting's audio options: the mode, the dial-in numbers, the default
 * number and a custom message. refresh rebuilds them from MeetingModelImpl's audio settings, and
 * once register has run, changes to the shared "ConfCallOverride" setting arrive at
 * onGlobalSettingChanged. Both paths parse the mode string through setAudioMode.
 * AudioInfoListeners are told only when the mode or custom message changed, or, in refresh, when
 * the default number changed. getDialNumber falls back to the default number and caches it until
 * the next refresh or setDialNumber.
 */
package unnamed;

import android.text.TextUtils;

import com.seltaren.android.gotomeeting.net.rest.meeting.audio.PhoneNumber;

import java.util.ArrayList;
import java.util.List;

public class AudioInfo2 implements AudioInfoSource, EventListener {

	private static AudioInfoSource instance = null;

	/**
	 * Stays eNone until setAudioMode parses a mode; the isVoipAvailable, isPstnAvailable and
	 * isCustomAudio checks all derive from it.
	 */
	private AudioMode audioMode = AudioMode.eNone;

	private PhoneNumber defaultPhoneNumber;

	/**
	 * Null means no explicit dial number was chosen; refresh resets it so getDialNumber takes the
	 * new default.
	 */
	private String dialNumberOverride = null;

	private String customMessage = null;

	/**
	 * Stays null until a refresh with non-empty supported modes other than "Private";
	 * isLocalNumberAvailable returns false while it is null.
	 */
	private List<PhoneNumber> phoneNumbers;

	private final ListenerCollection<AudioInfoListener> listeners = new ListenerCollection<AudioInfoListener>();

	public static synchronized AudioInfoSource getInstance() {

		if (instance == null) {
			instance = new AudioInfo2();
		}

		return instance;
	}

	private AudioInfo2() {
		// Private ctor
	}

	@Override
	public void refresh() {
		boolean audioInfoChanged = false;
		AudioSettings audioSettings = MeetingModelImpl.getInstance().getAudioInfo();
		String supportedModes = audioSettings.getSupportedModes();

		// The old default is kept so that a change of the default number can still be detected
		// after the list is rebuilt.
		PhoneNumber oldDefaultPhoneNumber = defaultPhoneNumber;

		defaultPhoneNumber = null; // Let's start fresh!
		dialNumberOverride = null;

		// With empty supported modes nothing else is updated and no listener is told, even though
		// the default number and dial override were just cleared.
		if (!TextUtils.isEmpty(supportedModes)) {

			String initialMode = audioSettings.getInitialMode();
			// setAudioMode returns true only when the parsed mode differs from the previous one.
			audioInfoChanged = setAudioMode(initialMode);

			if (audioMode == AudioMode.eCustom) {
				String tempCustomMessage = audioSettings.getPrivateMessage();

				// The message counts as changed when the mode changed, when no message was held
				// before, or when the text differs; for example, an old "Dial 5" and a new "Dial
				// 6" trigger a notification.
				if (audioInfoChanged ||
				    customMessage == null ||
						tempCustomMessage.compareTo(customMessage) != 0) {
					audioInfoChanged = true;
				}

				customMessage = tempCustomMessage;
			}

			Logger2.debug("AudioInfo() " + "supportedModes: " + supportedModes + " AudioMode " + audioMode);

			// When the supported modes are exactly "Private", the number list is left as it was
			// and the default number stays null.
			if (!supportedModes.equals("Private")) {

				phoneNumbers = new ArrayList<PhoneNumber>();

				List<PhoneNumber> sessionDataPhoneNumbers = audioSettings.getPhoneNumbers();

				String localCountryCode = NetworkStatus.getInstance().getCountryCode();
				String localCountryName = NetworkStatus.getInstance().getCountryName();

				// Keep toll free numbers only for the local country
				for (PhoneNumber t : sessionDataPhoneNumbers) {
					// A number is kept if it is not toll free, or if its country code matches the
					// local country code or name, ignoring case; a toll-free number coded "US"
					// survives only when the local code or name is "US".
					if (!t.isTollFree() ||
						localCountryCode.equalsIgnoreCase(t.getCountryCode()) ||
						localCountryName.equalsIgnoreCase(t.getCountryCode())) {
						phoneNumbers.add(t);
					}
				}

				// If several numbers are flagged default, the last one in list order wins.
				for (PhoneNumber t : phoneNumbers) {
					if (t.isDefault()) {
						defaultPhoneNumber = t;
					}
				}

				if (defaultPhoneNumber == null && !phoneNumbers.isEmpty()) {
					// Just give them something
					defaultPhoneNumber = phoneNumbers.get(0);
				}

				// The default number is compared only if nothing else changed yet; a change is a
				// different number string, a default appearing where none was, or a default
				// disappearing.
				if (!audioInfoChanged) {
					if (defaultPhoneNumber != null) {
						if (oldDefaultPhoneNumber != null) {
							audioInfoChanged = (defaultPhoneNumber.getNumber().compareTo(
									oldDefaultPhoneNumber.getNumber()) != 0);
						} else {
							audioInfoChanged = true;
						}
					} else if (oldDefaultPhoneNumber != null) {
						audioInfoChanged = true;
					}
				}

			}

			if (audioInfoChanged) {
				notifyListeners();
			}
		}
	}

	@Override
	public void register() {
		SharedSettings sharedSettingsMgr = SharedSettingsHolder.getSharedSettings();
		// Only "ConfCallOverride" is followed; its updates arrive at onGlobalSettingChanged.
		sharedSettingsMgr.addListener("ConfCallOverride", this);
	}

	@Override
	public void unregister() {
		Logger2.debug("AudioInfo.dispose()");

		// The setting listener is removed only while MCSConnector reports a session.
		if (MCSConnector.getInstance().hasSession()) {
			SharedSettings sharedSettingsMgr = SharedSettingsHolder.getSharedSettings();
			sharedSettingsMgr.removeListener("ConfCallOverride");
		}
	}

	//
	// Listener methods
	//

	@Override
	public void addListener(AudioInfoListener listener) {
		listeners.add(listener);
	}

	@Override
	public void removeListener(AudioInfoListener listener) {
		listeners.remove(listener);
	}

	private void notifyListeners() {
		synchronized (listeners) {
			for (AudioInfoListener audioInfoListener : listeners) {
				if (audioInfoListener != null) {
					audioInfoListener.onAudioInfoChanged();
				}
			}
		}
	}

	@Override
	public AudioMode getAudioMode() {
		return audioMode;
	}


	/**
	 * Maps the mode string ignoring case: "voip" gives eVoip, "Private" gives eCustom, and any
	 * unknown string gives eNone. Returns whether the mode changed.
	 */
	private boolean setAudioMode(String mode) {
		AudioMode oldAudioMode = audioMode;

		if (mode.compareToIgnoreCase("VoIP") == 0) {
			audioMode = AudioMode.eVoip;
		} else if (mode.compareToIgnoreCase("PSTN") == 0) {
			audioMode = AudioMode.ePstn;
		} else if (mode.compareToIgnoreCase("Private") == 0) {
			audioMode = AudioMode.eCustom;
		} else if (mode.compareToIgnoreCase("Hybrid") == 0) {
			audioMode = AudioMode.eHybrid;
		} else {
			audioMode = AudioMode.eNone;
		}

		return (oldAudioMode != audioMode);
	}

	@Override
	public void onParticipantSettingChanged(String name, int participantid, DataContainer setting) {
		Logger2.error("Unexpected: ConfCallOverride is not a participant setting");
	}

	@Override
	public void onGlobalSettingChanged(String name, DataContainer setting) {
		// Initial Mode
		try {
			// Any exception, for example a missing "initialMode", is logged and keeps whatever
			// state was set before it, with no notification.
			String initialAudioMode = setting.getString("initialMode");

			boolean audioInfoChanged = setAudioMode(initialAudioMode);

			if (audioMode == AudioMode.eCustom) {

				String tempCustomMessage = null;

				try {
					// The message key depends on whether the current audio settings are private. A
					// failed read leaves the message null and forces a notification.
					if (MeetingModelImpl.getInstance().getAudioInfo().isPrivate()) {
						tempCustomMessage = setting.getString("aPrivateMessage");
					} else {
						tempCustomMessage = setting.getString("privateMessage");
					}
				} catch (Exception ex) {
					audioInfoChanged = true;
				}

				if (audioInfoChanged ||
					customMessage == null ||
						tempCustomMessage.compareTo(customMessage) != 0) {
					audioInfoChanged = true;
				}

				customMessage = tempCustomMessage;
			}

			if (audioInfoChanged) {
				notifyListeners();
			}
		} catch (Exception e) {
		    Logger2.error("AudioInfo.newGlobalSettingEvent()", e);
		}
	}

	@Override
	public void onReset() {
	}

	@Override
	public PhoneNumber getDefaultPhoneNumber() {
		return defaultPhoneNumber;
	}

	@Override
	public List<PhoneNumber> getPhoneNumbers() {
		return phoneNumbers;
	}

	@Override
	public void setDialNumber(String dialNumber) {
		this.dialNumberOverride = dialNumber;
	}

	@Override
	public String getDialNumber() {
		// Returns null when neither an override nor a default number exists.
		if (dialNumberOverride == null && getDefaultPhoneNumber() != null) {
			dialNumberOverride = getDefaultPhoneNumber().getNumber();
		}
		return dialNumberOverride;
	}

	@Override
	public String getCustomMessage() {
		return customMessage;
	}

	@Override
	public boolean isVoipAvailable() {
		// Hybrid counts as both VoIP and PSTN.
		return audioMode == AudioMode.eHybrid || audioMode == AudioMode.eVoip;
	}

	@Override
	public boolean isPstnAvailable() {
		return audioMode == AudioMode.eHybrid || audioMode == AudioMode.ePstn;
	}

	@Override
	public boolean isCustomAudio() {
		return audioMode == AudioMode.eCustom;
	}

	@Override
	public boolean isLocalNumberAvailable() {
		String localCountryCode = NetworkStatus.getInstance().getCountryCode();
		String localCountryName = NetworkStatus.getInstance().getCountryName();
		if (phoneNumbers == null) {
			return false;
		}
		// True when any kept number matches the local country code or name. Otherwise it is true
		// only when exactly one number exists and a default is set, for example a single foreign
		// number.
		for (PhoneNumber t : phoneNumbers) {
			if (localCountryCode.equalsIgnoreCase(t.getCountryCode()) ||
				localCountryName.equalsIgnoreCase(t.getCountryCode())) {
				return true;
			}
		}

		return (phoneNumbers.size() == 1 && defaultPhoneNumber != null);
	}
}
