/*
 * Sets the process-wide FIPS flag from an option named UseFIPSCompliantAPI, matched in any case;
 * other options leave it unchanged.
 */
package ZenriRa;

/**
 * Process-wide FIPS setting, applied from "Name=value" options.
 */
public class FipsConfig {
    private static volatile boolean fipsMode;

    public void applyOption(String option) {
        int eq = option.indexOf('=');
        if (eq > 0 && "UseFIPSCompliantAPI".equalsIgnoreCase(option.substring(0, eq).trim())) {
            fipsMode = Boolean.parseBoolean(option.substring(eq + 1).trim());
        }
    }
}
