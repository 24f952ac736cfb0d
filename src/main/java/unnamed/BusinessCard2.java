package unnamed;

public interface BusinessCard2 {
  void setParticipantId(int id);

  void setValue(DataContainer value);

  void setState(ParticipantState state);

  void setRole(String role);

  /**
   * publishLocalCard sends the local card only while this returns true.
   */
  boolean isJoined();

  /**
   * @return the content of this business card
   */
  DataContainer getValue();
}
