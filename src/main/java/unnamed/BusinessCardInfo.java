/*
 * Marker interface that joins BusinessCard2 without adding members.
 */
package unnamed;

public interface BusinessCardInfo extends BusinessCard2 {
}
