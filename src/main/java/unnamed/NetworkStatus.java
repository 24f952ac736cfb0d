/*
 * Singleton answering network and telephony questions from Android's ConnectivityManager and
 * TelephonyManager, looked up per call from the application context. A ServiceStateListener
 * registered in the constructor copies each service-state change into the serviceState field,
 * which isInService reads, and then notifies the registered NetworkListeners. Most queries catch
 * failures and fall back to false, "Unknown" or null instead of throwing; getCountryCode does not.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;

import com.seltaren.android.revuu.G2MApplication;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.Locale;

public class NetworkStatus implements NetworkInformation {
  private static NetworkInformation instance = null;
  private Context context = null;
  private final ListenerCollection<NetworkListener> listeners = new ListenerCollection<NetworkListener>();

  private ServiceState serviceState;

  /**
   * AppContext must already hold a context when getInstance first runs; the listener registered
   * here is the only code that updates serviceState.
   */
  private NetworkStatus() {
    context = AppContext.getInstance().getContext();

    serviceState = new ServiceState();

    TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    if (manager != null) {
      manager.listen(new ServiceStateListener(), PhoneStateListener.LISTEN_SERVICE_STATE);
    }
  }

  public synchronized static NetworkInformation getInstance() {
    if (instance == null) {
      instance = new NetworkStatus();
    }
    return instance;
  }

  @Override
  public String getIpAddress() {
    String ipAddress = null;
    if (isNetworkAvailable()) {
      // matches needs the whole string to be dotted IPv4 with each part from 0 to 255.
      String ipv4Assertion = "\\b(?:(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\.){3}(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\b";
      try {
        for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
          NetworkInterface intf = en.nextElement();
          for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
            InetAddress addr = enumIpAddr.nextElement();
            // The first non-loopback address of any family is returned, in the order
            // NetworkInterface lists interfaces and addresses.
            if (!addr.isLoopbackAddress()) {
              String c = addr.getHostAddress();
              if (!c.matches(ipv4Assertion)) {
                // Non-IPv4 text loses any scope suffix: fe80::1%wlan0 becomes fe80::1.
                ipAddress = c.split("%")[0];
              } else {
                ipAddress = c;
              }
              return ipAddress;
            }
          }
        }
      } catch (SocketException ex) {
        // Do nothing.
      }
    }
    // Null when no network is available, no non-loopback address exists or listing interfaces
    // throws.
    return ipAddress;
  }

  @Override
  public boolean isNetworkAvailable() {
    try {
      ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
      NetworkInfo info = cm.getActiveNetworkInfo();
      // No active network gives null info and so false.
      return info != null && info.isAvailable();
    } catch (Exception e) {
      Logger2.error("Active network is not available.");
      return false;
    }
  }

  @Override
  public boolean isInCall() {
    try {
      TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
      // Ringing and off-hook both count as being in a call.
      return manager.getCallState() != TelephonyManager.CALL_STATE_IDLE;
    } catch (Exception e) {
      Logger2.error("TelephonyManager is not initialized.");
    }
    return false;
  }

  /*
   * This function checks whether we can carry a voice and data connection at the same time
   */
  @Override
  public boolean canSurfAndTalk() {
    try {
      TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
      ConnectivityManager connectionManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

      Logger2.debug("NetworkInformation.canSurfAndTalk() phone available: " + connectionManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isAvailable());
      Logger2.debug("NetworkInformation.canSurfAndTalk() phone network: " + telephonyManager.getPhoneType());
      Logger2.debug("NetworkInformation.canSurfAndTalk() network type: " + telephonyManager.getNetworkType());
      Logger2.debug("NetworkInformation.canSurfAndTalk() wifi connected: " + connectionManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected());
      Logger2.debug("NetworkInformation.canSurfAndTalk()  hasCellularConnection() = " + isInService());

      // GSM phones in service always qualify; CDMA phones only when the network is LTE or Wi-Fi is
      // connected; any other phone type, or no service, gives false.
      return (isInService() && (telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_GSM || (telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA && (telephonyManager
          .getNetworkType() == TelephonyManager.NETWORK_TYPE_LTE || connectionManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected()))));
    } catch (Exception e) {
      Logger2.error("Either TelephonyMgr or ConnectivityMgr or NetworkInfo is not initialized.");
      return false;
    }
  }

  @Override
  public boolean isInService() {
    // Needs the last reported state to be in service and AppContext.isCellularDisabled to be
    // false.
    return serviceState.getState() == ServiceState.STATE_IN_SERVICE && !AppContext.getInstance().isCellularDisabled();
  }

  @Override
  public String getCountryCode() {
    // Reads through G2MApplication.launcherActivity rather than the stored context, so that field
    // must be set when this runs.
    TelephonyManager telePhonyManager = (TelephonyManager) G2MApplication.launcherActivity.getSystemService(Context.TELEPHONY_SERVICE);

    String localCountryCode = telePhonyManager.getNetworkCountryIso();

    if (localCountryCode == null || localCountryCode.equals("")) {
      localCountryCode = telePhonyManager.getSimCountryIso();
    }

    // Falls back from network country to SIM country to the app locale's country.
    if (localCountryCode == null || localCountryCode.equals("")) {
      localCountryCode = LocaleManager.getLocale().getCountry();
    }

    // Locale.US keeps the uppercase free of locale-specific case rules: "us" becomes "US".
    return localCountryCode.toUpperCase(Locale.US);
  }

  @Override
  public String getCountryName() {
    // Only the country part matters here; the name comes in the default display locale.
    Locale locale = new Locale("en", getCountryCode());
    return locale.getDisplayCountry();
  }

  @Override
  public boolean isWifiConnected() {
    try {
      ConnectivityManager connectionManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
      // A missing Wi-Fi NetworkInfo throws inside the try and yields false.
      return connectionManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected();
    } catch (Exception e) {
      Logger2.error("ConnectivityMgr is not initialized.");
      return false;
    }
  }

  @Override
  public void addListener(NetworkListener listener) {
    listeners.add(listener);
  }

  @Override
  public void removeListener(NetworkListener listener) {
    listeners.remove(listener);
  }

  /* return the name of the device's connected network */
  @Override
  public String getConnectionType() {
    String connection = "Unknown";
    try {
      ConnectivityManager mConnectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
      NetworkInfo info = mConnectivity.getActiveNetworkInfo();
      // No active network makes info null; the exception is swallowed and "Unknown" is returned.
      int type = info.getType();

      // Mobile reports the subtype, such as LTE; other networks report their type name, such as
      // WIFI.
      if (type == ConnectivityManager.TYPE_MOBILE) {
        connection = info.getSubtypeName();
      } else {
        connection = info.getTypeName();
      }
    } catch (Exception e) {}
    return connection;
  }

  /* return the name of the carrier */
  @Override
  public String getCarrierName() {
    String carrier = null;
    try {
      TelephonyManager mTelephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
      carrier = mTelephony.getNetworkOperatorName();
      // An empty operator name gives "None"; a failed lookup gives "Unknown".
      if (carrier == null || carrier.equals("")) {
        carrier = "None";
      }

    } catch (Exception e) {
      carrier = "Unknown";
    }
    return carrier;
  }

  /**
   * Forwards service-state changes: only the state number is copied into the outer serviceState
   * before listeners run.
   */
  class ServiceStateListener extends PhoneStateListener {
    private ServiceStateListener() {}

    @Override
    public void onServiceStateChanged(ServiceState serviceState) {
      super.onServiceStateChanged(serviceState);
      Logger2.debug("NetworkInformation: ServiceState Changed to " + serviceState.getState());
      NetworkStatus.this.serviceState.setState(serviceState.getState());
      // The loop holds the listeners collection's monitor and skips null entries.
      synchronized (listeners) {
        for (NetworkListener listener : listeners) {
          if (listener != null) {
            listener.onNetworkStateChanged();
          }
        }
      }
    }
  }
}
