package unnamed;

/**
 * A factory to create business cards
 */
public interface BusinessCardFactory {
  /**
   * Called once for the local card and once for every received update; each result is kept as a
   * separate card.
   */
  BusinessCard2 createCard();
}
