/*
 * Pairs a participant id with its server connections; session parsing fills both, then reads the
 * first connection for the server address and port.
 */
package unnamed;

import java.util.List;

public class StripeMember {

	private Long participantId;
	private List<NetworkConnection> networkConnections;

	public Long getParticipantId() {
		return participantId;
	}
	public void setParticipantId(Long participantId) {
		this.participantId = participantId;
	}
	
	public List<NetworkConnection> getNetworkConnections() {
		return networkConnections;
	}
	public void setNetworkConnections(
			List<NetworkConnection> networkConnections) {
		this.networkConnections = networkConnections;
	}
}
