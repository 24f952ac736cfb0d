package unnamed;

import java.util.Map;

/**
 * Registers or removes a device for an account. Results arrive through the listener.
 */
public interface DeviceApi {
 public void registerDevice(String colEmail, OrganizerToken authToken, String hostDeviceId, String webinarId, int deviceType, String deviceToken, Map<String, String> parameters, ServiceResponseListener responseListener);
 public void removeDevice(String colEmail, OrganizerToken authToken, String deviceId, ServiceResponseListener responseListener);
}
