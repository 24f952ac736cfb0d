package unnamed;

/**
 * The shared {@link MeetingService} that SharedInstanceProvider hands out.
 */
public class SharedInstance extends MeetingService {
}
