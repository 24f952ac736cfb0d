package unnamed;

/**
 * Told when the cellular service state changes.
 */
public interface NetworkListener {
	void onNetworkStateChanged();
}
