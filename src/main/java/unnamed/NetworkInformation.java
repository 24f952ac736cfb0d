package unnamed;

/**
 * The device's network and telephony state, as NetworkStatus reads it.
 */
public interface NetworkInformation {
	String getIpAddress();

	boolean isNetworkAvailable();

	boolean isInCall();

	boolean canSurfAndTalk();

	boolean isInService();

	String getCountryCode();

	String getCountryName();

	boolean isWifiConnected();

	void addListener(NetworkListener listener);

	void removeListener(NetworkListener listener);

	String getConnectionType();

	String getCarrierName();
}
