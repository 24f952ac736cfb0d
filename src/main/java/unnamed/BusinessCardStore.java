/*
 * Lazily builds one shared business card manager from the session and settings store current at
 * the first call; reset drops it so that the next call builds a fresh one.
 */
package unnamed;

public class BusinessCardStore {
    private static BusinessCardManager businessCardGroup;

    public static synchronized BusinessCardManager getBusinessCardGroup() {
        if (businessCardGroup == null) {
            businessCardGroup = new DefaultBusinessCardManager(MCSConnector.getInstance().getSession(),
                    SettingsStoreHolder.getSettingsStore(), "BusinessCardGroup", new BusinessCard());
        }
        return businessCardGroup;
    }

    public static void reset() {
        businessCardGroup = null;
    }

}
