package unnamed;

/**
 * Told when ConnectionDetector finds the network reachable again.
 */
public interface ConnectionListener {
	void onConnectionEstablished();
}
