/*
 * Access to the local card and to cards by participant id, publishing of the local card, and
 * disposal.
 */
package unnamed;

import java.io.IOException;

public interface BusinessCardManager extends Subscriptions {
  public void dispose();

  public BusinessCard2 getLocalCard();

  public BusinessCard2 getCard(int participantId);

  public BusinessCard2[] getCards();

  public void publishLocalCard() throws IOException;
}
