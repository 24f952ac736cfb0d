/*
 * Stores app settings in one private SharedPreferences file, encrypting both the key name and the
 * value of each pair written through putEncrypted. init must run first: it opens the file, creates
 * the CryptoHelper and, when no secret is stored yet, generates one, saves it unencrypted and
 * re-stores every entry already in the file in encrypted form. Each typed getter and setter
 * funnels through getDecrypted or putEncrypted, which re-read that secret on every call, encrypt
 * the key name to locate the entry and Base64 the ciphertext so it fits a string preference.
 * Getters return their default when an entry is absent or unreadable.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * Rather incapsulates and manages all app shared preferences only
 *
 */
public class CloudConfig {

	/**
	 * Selectable server environments; getSelectedEnvironment falls back to Live's name when
	 * nothing is stored.
	 */
	public enum Environment {
		Live,
		Stage,
		GlobalED1,
		GlobalRC1,
		GlobalQA3,
		i2,
		i3,
		i5,
		qa3;

		/**
		 * Returns each constant's toString() in declaration order, so the array has nine entries
		 * from "Live" to "qa3" and each index equals the constant's ordinal.
		 */
		public static String[] names() {
	        Environment[] environments = values();
	        String[] environmentStrings = new String[environments.length];

	        int i = 0;
	        for (Environment environment : environments) {
	            environmentStrings[i++] = environment.toString();
	        }

	        return environmentStrings;
	    }
	}

	/**
	 * Certificate sets that can be chosen; getCertType returns the chosen one as a name string,
	 * defaulting to LIVE's name.
	 */
	public enum CertType {
		LIVE,
		TEST,
		TRUST_ALL;

		/**
		 * Same pattern as Environment.names(): three names, LIVE, TEST and TRUST_ALL, in ordinal
		 * order.
		 */
		public static String[] names() {
			CertType[] certTypes = values();
			String[] certs = new String[certTypes.length];

			int i = 0;
			for (CertType certType : certTypes) {
				certs[i++] = certType.toString();
			}

			return certs;
	    }
	}

    /** Screencap version metadata */
    private static final String SCREENCAP_VERSION_KEY = "SCREENCAP_VERSION";

	/**
	 * These plain names are never written as-is: putEncrypted and getDecrypted encrypt them before
	 * using them as preference keys.
	 */
	private static final String USER_NAME_KEY = "USER_NAME";
	private static final String EMAIL_NAME_KEY = "EMAIL_NAME";
	private static final String MEETING_ID_KEY = "MEETING_ID";

    private static final String AUDIO_PADDING_KEY = "AUDIO_PADDING";

    /** Preference key under which the secret key for the encrypted key:value pairs is stored */
    private static final String SECRET_KEY = "s9nLqSASrqDiMyD17eYLnSTpNv7d9EaSGJSbczrdh94=";

	private static final String ORGANIZER_EMAIL_NAME_KEY = "ORGANIZER_EMAIL_NAME";
	private static final String ORGANIZER_AUTH_TOKEN_KEY = "ORGANIZER_AUTH_TOKEN";

    /** Option used to indicate if the user prefers to use VoIP audio by default */
    private static final String VOIP_DEFAULT = "VOIP_DEFAULT";

    /** Option used to indicate if the user prefers to be muted on joining */
    private static final String MUTE_ON_JOIN = "MUTE_ON_JOIN";

    /** Option used to indicate if the user wants to be notified before a session */
    private static final String NOTIFY_BEFORE_SESSION = "NOTIFY_BEFORE_SESSION";

	/**
	 * Per-service endpoint overrides; each matching getter falls back to a ServiceUrls value when
	 * no override is stored.
	 */
	private static final String DEFAULT_BROKER_KEY = "DEFAULT_BROKER";
	private static final String DEFAULT_GLOBAL_AUTH_KEY = "DEFAULT_GLOBAL_AUTH";
	private static final String DEFAULT_GLOBAL_MEETING_SERVICE_KEY = "DEFAULT_GLOBAL_MEETING_SERVICE_KEY";
	private static final String DEFAULT_GLOBAL_WEBINAR_SERVICE_KEY = "DEFAULT_GLOBAL_WEBINAR_SERVICE_KEY";
	private static final String DEFAULT_VIDEO_SERVICE_KEY = "DEFAULT_VIDEO_SERVICE_KEY";
	private static final String DEFAULT_MOBILE_SERVICE_KEY = "DEFAULT_MOBILE_SERVICE_KEY";
    private static final String DEFAULT_LOGGING_SERVICE_KEY = "DEFAULT_LOGGING_SERVICE_KEY";

	/**
	 * Holds an environment name as a free string; setSelectedEnvironment accepts any value, not
	 * only entries of Environment.names().
	 */
	private static final String SELECTED_ENVIRONMENT_KEY = "SELECTED_ENVIRONMENT";

    /**
     * Allows you to disable the version checking.
     */
    private static final String DEFAULT_DISABLE_VERSION_CHECK_KEY = "DEFAULT_DISABLE_VERSION_CHECK";

    /**
     * Allows you to select which set of certs to use.
     */
    private static final String CERTIFICATE_TYPE_KEY = "CERT_TYPE";

	/** Which screen we should land on at startup. */
	private static final String INITIAL_VIEW_KEY = "INITIAL_VIEW";

	/**
	 * Value getInitialView returns when no initial view has been stored or it cannot be read.
	 */
	public static final int INITIAL_VIEW_NORMAL = 0;

	private static final String ORGANIZER_HELP_BUBBLE_SEEN_KEY = "ORGANIZER_HELP_BUBBLE_SEEN";
	private static final String ORGANIZER_NATIVE_BUILD_VERSION_KEY = "ORGANIZER_NATIVE_BUILD_VERSION";
	private static final String COMM_PROTOCOL_VERSION_KEY = "COMM_PROTOCOL_VERSION";
	private static final String VIDEO_PROTOCOL_VERSION_KEY = "VIDEO_PROTOCOL_VERSION";

	/**
	 * Thresholds read as ints; their getters return 3, 10 and 20 when the entries are absent.
	 */
	private static final String MIN_SUCCESSFUL_MEETING_KEY = "MIN_SUCCESSFUL_MEETING";

	private static final String MIN_MEETING_DURATION_KEY = "MIN_MEETING_DURATION";

	private static final String RATE_INTERVAL_KEY = "RATE_INTERVAL";

	/**
	 * Compiled-in constant returned by getConfigVersion; it is never stored in preferences.
	 */
	private static final int CONFIG_VERSION = 1;

    // Default certificate type
    private static final String defaultCertType = CertType.LIVE.toString();

    /**
     * Set once by init; before that, accessors hit null here, which the catch blocks in
     * getDecrypted and putEncrypted log, so getters yield defaults and setters store nothing.
     */
    private static SharedPreferences prefs;
	/**
	 * Replaced on every init call, unlike prefs, which is opened only on the first call.
	 */
	private static CryptoHelper crypto;

    /**
     * A stored secret makes this a no-op apart from the fresh CryptoHelper; an empty result from
     * getSecretKey means no secret exists yet and triggers the one-time migration below. Mode 0 is
     * Context.MODE_PRIVATE.
     */
    public static void init(Context ctx){
        if (prefs == null) {
        	prefs = ctx.getSharedPreferences("G2MPreferences", 0);
        }
		crypto = new CryptoHelper();
		String secretKey = getSecretKey();
		
		if (secretKey.equals(""))
		{
			// set secretKey to new value
			Map<String, ?> allPrefs = prefs.getAll();
			// clear all stored values
			SharedPreferences.Editor editor = prefs.edit();
			// The snapshot from getAll() is already held in memory, so clearing loses nothing;
			// commit writes synchronously, so the file is empty before the new secret is added.
			editor.clear().commit();
			
			// A 256-bit AES key, 44 characters of NO_WRAP Base64.
			secretKey = encodeBase64(crypto.generateKey(256));
			// The secret must be saved before the loop, because putEncrypted reads it back through
			// getSecretKey on each call.
			setSecretKey(secretKey);

			// encrypt all previously stored pairs and store them again
			for (Map.Entry<String, ?> entry : allPrefs.entrySet()) {
				// Each old value keeps the runtime type getAll returned, such as String, Boolean
				// or Integer, and its key name is encrypted too, so afterwards the entry exists
				// only in encrypted form.
				putEncrypted(entry.getKey(), entry.getValue());
			}
		}
    }

	/**
	 * String getters return "" when the entry is missing or fails to decrypt, so a caller cannot
	 * tell an unset value from one stored as empty.
	 */
	public static String getScreencapVersion() {
		return getDecrypted(SCREENCAP_VERSION_KEY, "");
	}

    public static String getUserName() {
        return getDecrypted(USER_NAME_KEY, "");
    }

    public static String getEmailName() {
		return getDecrypted(EMAIL_NAME_KEY, "");
    }

    public static String getMeetingId() {
		return getDecrypted(MEETING_ID_KEY, "");
    }

    public static String getAudioPadding() {
    	return getDecrypted(AUDIO_PADDING_KEY, "");
    }

    private static String getSecretKey() {
    	// the secret key itself is stored unencrypted
    	return prefs.getString(SECRET_KEY, "");
    }

    public static String getOrganizerEmailName() {
    	return getDecrypted(ORGANIZER_EMAIL_NAME_KEY, "");
    }

    public static String getOrganizerAuthToken() {
    	return getDecrypted(ORGANIZER_AUTH_TOKEN_KEY, "");
    }

    /**
     * These three flags read true until a setter explicitly stores false.
     */
    public static boolean isVoipDefault() {
    	return getDecrypted(VOIP_DEFAULT, true);
    }

    public static boolean isMuteOnJoin() {
    	return getDecrypted(MUTE_ON_JOIN, true);
    }

    public static boolean isNotifyBeforeSession() {
    	return getDecrypted(NOTIFY_BEFORE_SESSION, true);
    }

    public static String getSelectedEnvironment() {
		return getDecrypted(SELECTED_ENVIRONMENT_KEY, Environment.Live.toString());
	}

    /**
     * The fallback is fetched from ServiceUrls on every call, even when an override is stored,
     * because Java evaluates the argument before getDecrypted runs.
     */
    public static String getDefaultBroker() {
		return getDecrypted(DEFAULT_BROKER_KEY, ServiceUrls.getInstance().getBrokerUrl());
	}

    public static String getDefaultGlobalAuth() {
		return getDecrypted(DEFAULT_GLOBAL_AUTH_KEY, ServiceUrls.getInstance().getAuthUrl());
	}

    public static String getDefaultGlobalMeetingServiceKey() {
		return getDecrypted(DEFAULT_GLOBAL_MEETING_SERVICE_KEY, ServiceUrls.getInstance().getGlobalMeetingUrl());
	}

    public static String getDefaultGlobalWebinarServiceKey() {
		return getDecrypted(DEFAULT_GLOBAL_WEBINAR_SERVICE_KEY, ServiceUrls.getInstance().getGlobalWebinarUrl());
	}

    public static String getDefaultVideoServiceKey() {
		return getDecrypted(DEFAULT_VIDEO_SERVICE_KEY, ServiceUrls.getInstance().getVideoUrl());
	}

    public static String getDefaultMobileServiceKey() {
		return getDecrypted(DEFAULT_MOBILE_SERVICE_KEY, ServiceUrls.getInstance().getMobileUrl());
	}

    public static String getDefaultLoggingServiceKey() {
		return getDecrypted(DEFAULT_LOGGING_SERVICE_KEY, ServiceUrls.getInstance().getLoggingUrl());
	}

	public static int getConfigVersion() {
		return CONFIG_VERSION;
	}

    public static boolean isDefaultDisableVersionCheck() {
		return getDecrypted(DEFAULT_DISABLE_VERSION_CHECK_KEY, false);
	}

    public static String getCertType() {
		return getDecrypted(CERTIFICATE_TYPE_KEY, defaultCertType);
	}

    public static int getInitialView() {
		return getDecrypted(INITIAL_VIEW_KEY, INITIAL_VIEW_NORMAL);
	}

    public static boolean isOrganizerHelpBubbleSeen() {
		return getDecrypted(ORGANIZER_HELP_BUBBLE_SEEN_KEY, false);
	}

    /**
     * The defaults in the int getters are only returned when the entry is missing or unreadable;
     * they are never written back to storage.
     */
    public static int getOrganizerNativeBuildVersion() {
		return getDecrypted(ORGANIZER_NATIVE_BUILD_VERSION_KEY, -100);
	}

    public static int getCommProtocolVersion() {
		return getDecrypted(COMM_PROTOCOL_VERSION_KEY, 18);
	}

    public static int getVideoProtocolVersion() {
		return getDecrypted(VIDEO_PROTOCOL_VERSION_KEY, 1);
	}

    public static int getMinSuccessfulMeeting() {
		return getDecrypted(MIN_SUCCESSFUL_MEETING_KEY, 3);
	}

    public static int getMinMeetingDuration() {
		return getDecrypted(MIN_MEETING_DURATION_KEY, 10);
	}

    public static int getRateInterval() {
		return getDecrypted(RATE_INTERVAL_KEY, 20);
	}

    /**
     * Setters encrypt and commit at once; any failure is logged inside putEncrypted and not
     * reported to the caller.
     */
    public static void setScreencapVersion(String ver) {
    	putEncrypted(SCREENCAP_VERSION_KEY, ver);
    }

    public static void setUserName(String userName) {
		putEncrypted(USER_NAME_KEY, userName);
    }

    public static void setEmailName(String userEmail) {
    	putEncrypted(EMAIL_NAME_KEY, userEmail);
    }

    public static void setMeetingId(String meetingId) {
    	putEncrypted(MEETING_ID_KEY, meetingId);
    }

    public static void setVoipDefault(boolean useVoIP) {
    	putEncrypted(VOIP_DEFAULT, useVoIP);
    }

    public static void setMuteOnJoin(boolean muteOnJoin) {
    	putEncrypted(MUTE_ON_JOIN, muteOnJoin);
    }

    public static void setNotifyBeforeSession(boolean notifyBeforeSession) {
    	putEncrypted(NOTIFY_BEFORE_SESSION, notifyBeforeSession);
    }

    public static void setSelectedEnvironment(String value) {
        putEncrypted(SELECTED_ENVIRONMENT_KEY, value);
    }

    public static void setDefaultBroker(String defaultBroker) {
        putEncrypted(DEFAULT_BROKER_KEY, defaultBroker);
    }

    public static void setDefaultGlobalAuth(String defaultGlobalAuth) {
        putEncrypted(DEFAULT_GLOBAL_AUTH_KEY, defaultGlobalAuth);
    }

    public static void setDefaultGlobalMeetingServiceKey(String defaultGlobalMeetingService) {
    	putEncrypted(DEFAULT_GLOBAL_MEETING_SERVICE_KEY, defaultGlobalMeetingService);
    }

    public static void setDefaultGlobalWebinarServiceKey(String defaultGlobalWebinarService) {
    	putEncrypted(DEFAULT_GLOBAL_WEBINAR_SERVICE_KEY, defaultGlobalWebinarService);
    }

    public static void setDefaultVideoServiceKey(String defaultVideoService) {
        putEncrypted(DEFAULT_VIDEO_SERVICE_KEY, defaultVideoService);
    }

    public static void setDefaultMobileServiceKey(String defaultMobileService) {
        putEncrypted(DEFAULT_MOBILE_SERVICE_KEY, defaultMobileService);
    }

    public static void setDefaultLoggingService(String defaultLoggingService) {
        putEncrypted(DEFAULT_LOGGING_SERVICE_KEY, defaultLoggingService);
    }

    public static void setDisableVersionCheck(boolean disableVersionCheck) {
        putEncrypted(DEFAULT_DISABLE_VERSION_CHECK_KEY, disableVersionCheck);
    }


    /**
     * Takes any string; getCertType returns it verbatim, so values outside CertType.names() are
     * kept as given.
     */
    public static void setCertType(String certificateType) {
    	putEncrypted(CERTIFICATE_TYPE_KEY, certificateType);
    }

    public static void setAudioPadding(String value) {
        putEncrypted(AUDIO_PADDING_KEY, value);
    }

    /**
     * Stores the secret under its fixed preference name in plain form, bypassing putEncrypted,
     * because encryption itself needs this value.
     */
    private static void setSecretKey(String value) {
    	SharedPreferences.Editor editor = prefs.edit();
    	editor.putString(SECRET_KEY, value);
		editor.commit();
    }

    public static void setOrganizerEmailName(String value) {
    	putEncrypted(ORGANIZER_EMAIL_NAME_KEY, value);
    }

    public static void setOrganizerAuthToken(String value) {
    	putEncrypted(ORGANIZER_AUTH_TOKEN_KEY, value);
    }

    public static void setInitialView(int value) {
    	putEncrypted(INITIAL_VIEW_KEY, value);
    }

    /**
     * Only ever writes true; this class has no method that stores false for this flag.
     */
    public static void setOrganizerHelpBubbleSeen() {
        putEncrypted(ORGANIZER_HELP_BUBBLE_SEEN_KEY, true);
    }

    public static void setOrganizerNativeBuildVersion(int value) {
    	putEncrypted(ORGANIZER_NATIVE_BUILD_VERSION_KEY, value);
    }

    public static void setCommProtocolVersion(int value) {
    	putEncrypted(COMM_PROTOCOL_VERSION_KEY, value);
    }

    public static void setVideoProtocolVersion(int value) {
    	putEncrypted(VIDEO_PROTOCOL_VERSION_KEY, value);
    }

    public static void setMinSuccessfulMeeting(int value) {
    	putEncrypted(MIN_SUCCESSFUL_MEETING_KEY, value);
    }

    public static void setMinMeetingDuration(int value) {
    	putEncrypted(MIN_MEETING_DURATION_KEY, value);
    }

    public static void setRateInterval(int value) {
    	putEncrypted(RATE_INTERVAL_KEY, value);
    }



	/**
	 * Encrypts the key name and the value separately with the current secret and stores both,
	 * Base64-encoded, as one string pair. The encrypted key name is the lookup handle, so
	 * getDecrypted finds the entry only if crypto.encrypt gives identical output for identical
	 * input and secret.
	 */
	private static <T> void putEncrypted(String key, T value)
	{
		SharedPreferences.Editor editor = null;
		// Any exception below, including a NullPointerException when init has not run, is caught
		// and logged, so the write is silently skipped.
		try
		{
			editor = prefs.edit();
			// Re-read and decoded on every write, so a secret stored by init takes effect without
			// any cached copy.
			byte[] masterPasswordArray = decodeBase64(getSecretKey());
			String encodedKey = encodeBase64(crypto.encrypt(key, masterPasswordArray));
			String encodedValue = encodeBase64(crypto.encrypt(value, masterPasswordArray));
			editor.putString(encodedKey, encodedValue);
			editor.commit();
		}
		catch (IOException e)
		{
			Logger2.error("G2MSharedPreferences :: IOException in setSharedPreference()", e);
		}
		catch (NoSuchAlgorithmException e)
		{
			Logger2.error("G2MSharedPreferences :: NoSuchAlgorithmException in setSharedPreference()", e);
		}
		catch (NoSuchPaddingException e)
		{
			Logger2.error("G2MSharedPreferences :: NoSuchPaddingException in setSharedPreference()", e);
		}
		catch (InvalidKeyException e)
		{
			Logger2.error("G2MSharedPreferences :: InvalidKeyException in setSharedPreference()", e);
		}
		catch (IllegalBlockSizeException e)
		{
			Logger2.error("G2MSharedPreferences :: IllegalBlockSizeException in setSharedPreference()", e);
		}
		catch (BadPaddingException e)
		{
			Logger2.error("G2MSharedPreferences :: BadPaddingException in setSharedPreference()", e);
		}
		catch (Exception e)
		{
			Logger2.error("G2MSharedPreferences :: Exception in setSharedPreference()", e);
		}
	}

	/**
	 * Locates the entry by encrypting the key name exactly as putEncrypted does, then
	 * Base64-decodes and decrypts the stored value. The cast to T is unchecked, so the stored
	 * object must have the same type as defaultValue; a mismatch surfaces as a ClassCastException
	 * in the caller, outside these catch blocks.
	 */
	private static <T> T getDecrypted(String key, T defaultValue)
	{
		T value = null;
		try
		{
			byte[] masterPasswordArray = decodeBase64(getSecretKey());
			String encodedKey = encodeBase64(crypto.encrypt(key, masterPasswordArray));
			// Null when the encrypted name is not present, e.g. on the first read of a setting
			// never written.
			String encodedValue = prefs.getString(encodedKey, null);
			byte[] encodedValueArray = decodeBase64(encodedValue);
			// decrypt receives null when nothing was stored; whether it then returns null or
			// throws, the method falls through to defaultValue.
			value = (T) crypto.decrypt(encodedValueArray, masterPasswordArray);
			if (value != null)
			{
				return value;
			}
		}
		catch (IOException e)
		{
			Logger2.error("G2MSharedPreferences :: IOException in getSharedPreference()", e);
		}
		catch (NoSuchAlgorithmException e)
		{
			Logger2.error("G2MSharedPreferences :: NoSuchAlgorithmException in getSharedPreference()", e);
		}
		catch (NoSuchPaddingException e)
		{
			Logger2.error("G2MSharedPreferences :: NoSuchPaddingException in getSharedPreference()", e);
		}
		catch (InvalidKeyException e)
		{
			Logger2.error("G2MSharedPreferences :: InvalidKeyException in getSharedPreference()", e);
		}
		catch (IllegalBlockSizeException e)
		{
			Logger2.error("G2MSharedPreferences :: IllegalBlockSizeException in getSharedPreference()", e);
		}
		catch (BadPaddingException e)
		{
			Logger2.error("G2MSharedPreferences :: BadPaddingException in getSharedPreference()", e);
		}
		catch (Exception e)
		{
			Logger2.error("G2MSharedPreferences :: Exception in getSharedPreference()", e);
		}
		// Reached on every failure path and whenever decryption yields null.
		return defaultValue;
	}


	/**
	 * null passes through unchanged; both helpers use NO_WRAP, so stored strings carry no line
	 * breaks and decode back to the exact bytes.
	 */
	private static String encodeBase64(byte[] encodedValue)
	{
		return encodedValue == null ? null : Base64.encodeToString(encodedValue, Base64.NO_WRAP);
	}

	private static byte[] decodeBase64(String encodedValue)
	{
		return encodedValue == null ? null : Base64.decode(encodedValue, Base64.NO_WRAP);
	}
}
