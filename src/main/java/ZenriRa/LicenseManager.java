package ZenriRa;

/**
 * Licence lookups. No licence is installed and none can be activated: every lookup says so.
 */
public class LicenseManager {
    static final String NO_LICENSE = "No licence is installed.";

    public static String getLicense() {
        return NO_LICENSE;
    }

    public static String getSerialNumber(boolean[] trial, boolean[] expired, int[] daysLeft) throws Exception {
        throw new Exception(NO_LICENSE);
    }

    public static LicenseInfo getLicenseInfo() {
        return null;
    }
}
