package unnamed;

/**
 * The meeting service that G2MBaseRoboModule binds; its one instance is a {@link SharedInstance}.
 */
public class MeetingService {
}
