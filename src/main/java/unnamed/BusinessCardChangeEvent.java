/*
 * Event naming a participant id and the business card that was just stored or updated for that
 * participant.
 */
package unnamed;

public class BusinessCardChangeEvent extends Event {
  public static String TYPE = "BusinessCardChange";

  public int participantId;
  public BusinessCard2 businessCard;

  public BusinessCardChangeEvent(String eventType, int participantId, BusinessCard2 bc) {
    super(eventType);
    this.participantId = participantId;
    this.businessCard = bc;
  }
}
