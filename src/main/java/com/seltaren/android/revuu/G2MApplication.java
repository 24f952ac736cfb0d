/*
 * Sets up app-wide helpers when the Android application starts and logs a text report about the
 * device. onCreate stores the application context first, then initializes device identifiers,
 * cloud configuration, analytics, display, file, audio and version-check helpers, the native layer
 * and the phone-state listener. It then tunes memory thresholds and finally logs getDeviceInfo,
 * which gathers build fields, the kernel version, the installed app version and telephony and
 * connectivity details through the private helpers below. The class also holds static state shared
 * across the app: the launcher activity, the join type and the controller.
 */
package com.seltaren.android.revuu;

import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.seltaren.android.gotomeeting.JNI;
import com.seltaren.android.gotomeeting.UILauncherActivity;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import unnamed.AppContext;
import unnamed.AppContextProvider;
import unnamed.AppStoreStandIn;
import unnamed.AudioHelper;
import unnamed.AnalyticsTracker;
import unnamed.CloudConfig;
import unnamed.DeviceIdentifier;
import unnamed.DisplayUtils;
import unnamed.FileUtils;
import unnamed.Logger;
import unnamed.Logger2;
import unnamed.MemoryManager;
import unnamed.PhoneStateMonitor;
import unnamed.VersionCheck;

public class G2MApplication extends Application {
	public static UILauncherActivity launcherActivity = null;
	/**
	 * Null until setController runs; getController returns whatever was stored last.
	 */
	private static IG2MController controller = null;
	public static JoinType joinType;

	public enum JoinType {
		Normal, ReJoin, ViaURL
	};

	public enum MeetingStage {
		PreMeeting, Joining, Hallway, WaitingRoom, CallInProgress, PostMeeting
	};

	@Override
	public void onCreate() {
		super.onCreate();
		// The context is stored before any helper below is initialized.
		AppContextProvider app = AppContext.getInstance();
		app.setContext(this);

		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		ContentResolver contentResolver = getContentResolver();
		DeviceIdentifier.initialize(telephonyManager, contentResolver);

		CloudConfig.init(this);
		AnalyticsTracker.init(this);
		DisplayUtils.init(this);
		FileUtils.setApplication(this);
		AudioHelper.init(this);
		// CloudConfig is initialized above, so its default for disabling the version check is read
		// only after that setup; the store is set before that flag is applied, and the version is
		// logged last.
		VersionCheck.getInstance().init(this);
		VersionCheck.setStore(new AppStoreStandIn());
		VersionCheck.getInstance().setDisabled(
				CloudConfig.isDefaultDisableVersionCheck());
		VersionCheck.getInstance().logVersion();

		// The native layer gets the private files directory with a slash appended, so a directory
		// "/x" is passed as "/x/".
		JNI.initialize(getFilesDir().getAbsolutePath() + "/");

		PhoneStateMonitor.getInstance().startListening();

		// Adjust JVM size
		MemoryManager.setAdditionalThresholdBytes(512 * 1024);
		// 512 * 1024 above is 524288 bytes (512 KiB); 10 * 1024 * 1024 here is 10485760 bytes (10
		// MiB), and the next value is 2097152 bytes (2 MiB).
		MemoryManager.setTargetVmHeapSize(10 * 1024 * 1024);
		MemoryManager.setArtificialNhas(2 * 1024 * 1024);

		// This runs last, so the report's app version comes from VersionCheck after it has been
		// initialized.
		Logger.info(getDeviceInfo());
	}

	public String getDeviceInfo() {
		// One "label: value" line is added per entry, each ending in a newline, between a start
		// marker line and an end marker line.
		StringBuffer rtnVal = new StringBuffer();
		rtnVal.append("---------------- DEVICE INFO ----------------  \n");
		rtnVal.append("android.os.Build.DEVICE: " + android.os.Build.DEVICE
				+ "\n");
		rtnVal.append("android.os.Build.MANUFACTURER : "
				+ android.os.Build.MANUFACTURER + "\n");
		rtnVal.append("android.os.Build.BRAND : " + android.os.Build.BRAND
				+ "\n");
		rtnVal.append("android.os.Build.MODEL: " + android.os.Build.MODEL
				+ "\n");
		rtnVal.append("android.os.Build.PRODUCT: " + android.os.Build.PRODUCT
				+ "\n");
		rtnVal.append("android.os.Build.DEVICE : " + android.os.Build.DEVICE
				+ "\n");
		rtnVal.append("android.os.Build.DISPLAY : " + android.os.Build.DISPLAY
				+ "\n");
		rtnVal.append("android.os.Build.CPU_ABI : " + android.os.Build.CPU_ABI
				+ "\n");
		rtnVal.append("android.os.Build.VERSION.RELEASE: "
				+ android.os.Build.VERSION.RELEASE + "\n");
		rtnVal.append("android.os.Build.VERSION.SDK: "
				+ android.os.Build.VERSION.SDK + "\n");
		rtnVal.append("android.os.Build.VERSION.SDK_INT: "
				+ String.valueOf(android.os.Build.VERSION.SDK_INT) + "\n");
		rtnVal.append("Kernel Version: " + readKernelVersion() + "\n");
		rtnVal.append("GoToMeeting Application Version: "
				+ VersionCheck.getInstance().getInstalledVersion() + "\n");

		TelephonyManager telephonyManager = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);
		rtnVal.append("Network Operator: "
				+ telephonyManager.getNetworkOperatorName() + "\n");
		rtnVal.append("Network Type: " + getNetworkTypeName(telephonyManager)
				+ "\n");
		rtnVal.append("Device ID: " + getDeviceIdInfo(telephonyManager) + "\n");
		rtnVal.append("Current Network : " + getConnectionInfo() + "\n");
		rtnVal.append("---------------- DEVICE INFO END ----------------  \n");
		return rtnVal.toString();
	}

	/**
	 * Attempts to read the kernel version from /proc/version. If an exception
	 * occurs, returns Unavailable.
	 * 
	 * @return Kernel version
	 */
	private static String readKernelVersion() {
		try {
			BufferedReader reader = new BufferedReader(new FileReader(
					"/proc/version"), 256);
			try {
				String procVersionStr = reader.readLine();

				// The pattern has to match the whole first line, and its four capture groups are
				// joined below as "g1, g2 g3, g4".
				Pattern p = Pattern
						.compile("\\w+\\s+\\w+\\s+([^\\s]+)\\s+\\(([^\\s@]+(?:@[^\\s.]+)?)[^)]*\\)\\s+\\(.*?(?:\\(.*?\\)).*?\\)\\s+([^\\s]+)\\s+(?:PREEMPT\\s+)?(.+)");

				Matcher m = p.matcher(procVersionStr);

				if (!m.matches()) {
					Logger.error("Regex did not match on /proc/version: "
							+ procVersionStr);
					return "Unavailable";
				} else if (m.groupCount() < 4) {
					Logger.error("Regex match on /proc/version only returned "
							+ m.groupCount() + " groups");
					return "Unavailable";
				} else {
					return (new StringBuilder(m.group(1))).append(", ")
							.append(m.group(2)).append(" ").append(m.group(3))
							.append(", ").append(m.group(4)).toString();
				}
			} finally {
				// The reader is closed on every path out of the inner try, including the early
				// "Unavailable" returns.
				reader.close();
			}
		} catch (IOException e) {
			// Errors from opening the file and from reading it both end here and return
			// "Unavailable" instead of propagating.
			Logger2.error(
					"IO Exception when getting kernel version for Device Info screen",
					e);
			return "Unavailable";
		}
	}

	/**
	 * Maps the integer from getNetworkType to a label. Codes 0 through 10 each have a name, and
	 * any other code keeps "unknown"; for example, 8 gives NETWORK_TYPE_HSDPA.
	 */
	private String getNetworkTypeName(TelephonyManager telephonyManager) {
		String typeName = "unknown";
		switch (telephonyManager.getNetworkType()) {
		case 0:
			typeName = "NETWORK_TYPE_UNKNOWN";
			break;
		case 1:
			typeName = "NETWORK_TYPE_GPRS";
			break;
		case 2:
			typeName = "NETWORK_TYPE_EDGE";
			break;
		case 3:
			typeName = "NETWORK_TYPE_UMTS";
			break;
		case 4:
			typeName = "NETWORK_TYPE_CDMA";
			break;
		case 5:
			typeName = "NETWORK_TYPE_EVDO_0";
			break;
		case 6:
			typeName = "NETWORK_TYPE_EVDO_A";
			break;
		case 7:
			typeName = "NETWORK_TYPE_1xRTT";
			break;
		case 8:
			typeName = "NETWORK_TYPE_HSDPA";
			break;
		case 9:
			typeName = "NETWORK_TYPE_HSUPA";
			break;
		case 10:
			typeName = "NETWORK_TYPE_HSPA";
			break;
		}
		return typeName;
	}

	/**
	 * Prefixes the device ID with the phone type. A null ID is shown as "not available", so a GSM
	 * phone without an ID gives "GSM: IMEI=not available"; phone types other than none, GSM and
	 * CDMA fall to UNKNOWN.
	 */
	private String getDeviceIdInfo(TelephonyManager telephonyManager) {
		String deviceId = telephonyManager.getDeviceId();

		if (deviceId == null) {
			deviceId = "not available";
		}
		int phoneType = telephonyManager.getPhoneType();
		switch (phoneType) {
		case TelephonyManager.PHONE_TYPE_NONE:
			return "NONE: " + deviceId;

		case TelephonyManager.PHONE_TYPE_GSM:
			return "GSM: IMEI=" + deviceId;

		case TelephonyManager.PHONE_TYPE_CDMA:
			return "CDMA: MEID/ESN=" + deviceId;

		default:
			return "UNKNOWN: ID=" + deviceId;
		}
	}

	/**
	 * Looks only at the active network. A null network, or one that is neither connected nor
	 * connecting, gives "No connection"; a connecting network counts as connected, and any type
	 * other than Wi-Fi or mobile gives "UnKnown".
	 */
	private String getConnectionInfo() {
		String result = "";
		ConnectivityManager connMgr = (ConnectivityManager) this
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo info = (NetworkInfo) connMgr.getActiveNetworkInfo();
		if ((info != null) && info.isConnectedOrConnecting()) {
			int netType = info.getType();

			if (netType == ConnectivityManager.TYPE_WIFI) {
				result = "Wifi connection";
			} else if (netType == ConnectivityManager.TYPE_MOBILE) {
				result = "GPRS/3G connection";
			} else {
				result = "UnKnown";
			}
		} else {
			result = "No connection";
		}
		return result;
	}

	public static IG2MController getController() {
		return controller;
	}

	public static void setController(IG2MController g2mController) {
		controller = g2mController;
	}
}
