/*
 * Fixed participant states as shared instances, each with a numeric code and a label; with no
 * equals override, instances compare by reference.
 */
package unnamed;

public class ParticipantState {

  public static final ParticipantState ACTIVE = new ParticipantState(1, "ACTIVE");
  public static final ParticipantState IDLE = new ParticipantState(2, "IDLE");
  public static final ParticipantState GONE = new ParticipantState(3, "GONE");

  public static final ParticipantState UNINITIALIZED = new ParticipantState(4, "UNINITIALIZED");

  private int value;
  private String label;

  public ParticipantState(int value, String label) {
    this.value = value;
    this.label = label;
  }

  @Override
  public String toString() {
    // Label followed by code, e.g. IDLE (2).
    return label + " (" + value + ")";
  }
}
