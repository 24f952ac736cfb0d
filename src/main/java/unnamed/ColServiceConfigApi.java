/*
 * Read-only view of a service config's legacy and webinar flags.
 */
package unnamed;

public interface ColServiceConfigApi {
    boolean isLegacy();
    boolean isWebinar();
}
