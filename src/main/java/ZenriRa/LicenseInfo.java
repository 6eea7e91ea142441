package ZenriRa;

/**
 * Details of an installed licence. No licence can be installed in this build, so none is ever made.
 */
public class LicenseInfo {
    private LicenseInfo() {
    }
}
