/*
 * Static driver metadata: identity strings, groups of property names for secrets and OAuth,
 * supported operators and operations, and a lookup of descriptive properties by name. All of it is
 * held in static fields, so every caller in the JVM shares the values. The getters hand out the
 * arrays themselves rather than copies.
 */
package ZenriRa;

import java.util.ArrayList;
import java.util.List;

public class DriverConfig {
  /**
   * Width of one record in defaultTables, used by indexOfTableKey.
   */
  private static int stride = 5;
  public static int majorVersion = 1;
  public static int minorVersion = 4;
  public static String[] defaultTables = new String[0];
  public static String buildNumber = "9655";
  public static String providerName = "cdata.jdbc.kintone";
  public static String productCode = "EKRNV";
  public static String dataSourceName = "Kintone";
  public static String urlPrefix = "jdbc:kintone:";
  public static String helpUrl = "https://docs.acme.example/help/EKN/jdbc/default.htm";
  public static String vendorName = "Acme Systems Ltd.";
  public static String vendorWebsite = "www.acme.example";
  public static String copyrightNotice = "All rights reserved.";
  public static Boolean debugMode = false;
  public static String jarName = "cdata.jdbc.kintone.jar";
  public static String protocolName = "jdbc";
  public static String[] tableSuffixes = { "_jdbc", "_synch", "_enthubh", "_datahubh" };
  private static String[] passwordProps = { "BasicAuthPassword", "FirewallPassword", "OdaPassword", "Password", "ProxyPassword", "PWD", "SSLClientCertPassword" };
  private static String[] sensitiveProps = { "APIToken", "OAuthAccessToken", "OAuthClientSecret", "OAuthEncryptKey", "OAuthRefreshToken", "OAuthVerifier", "OEMKey", "PLI", "SSLCert", "SSLClientCert" };
  private static String[] oauthProps = { "OAuthAccessToken", "OAuthExpiresIn", "OAuthRefreshContext", "OAuthRefreshToken", "OAuthTokenTimestamp" };
  private static String[] reservedNames = new String[0];
  private static String[] operators = null;
  private static String defaultOps = null;

  /**
   * Delegates plugin lookup by name to ProductRegistry.
   */
  public static PropertyDefinitions findPlugin(String name) {
    return ProductRegistry.lookup(name);
  }

  /**
   * Returns the internal array, so any change a caller makes is seen by every later caller.
   */
  public static String[] getPasswordProperties() {
    return passwordProps;
  }

  public static String[] getSecretProperties() {
    return sensitiveProps;
  }

  /**
   * Returns the index of the first record whose key matches, or -1. With stride 5 and ten entries,
   * only indices 0 and 5 are checked; with defaultTables empty as initialized, the result is -1.
   */
  public static int indexOfTableKey(String searchKey) {
    int idx = -1;
    // entries are grouped in records of 'stride' values, the key coming first
    for (int i = 0; i < defaultTables.length; i += stride) {
      if (ConfigUtil.isEqual(searchKey, defaultTables[i])) {
        idx = i;
        break;
      }
    }
    return idx;
  }

  public static String[] getAllSecrets() {
    // Sensitive names come first, then password names, giving 10 + 7 = 17 entries in a new array.
    String[] secrets = new String[sensitiveProps.length + passwordProps.length];
    System.arraycopy(sensitiveProps, 0, secrets, 0, sensitiveProps.length);
    System.arraycopy(passwordProps, 0, secrets, sensitiveProps.length, passwordProps.length);
    return secrets;
  }

  public static String[] getOAuthProperties() {
    return oauthProps;
  }

  public static String[] getReservedNames() {
    return reservedNames;
  }

  /**
   * Applies the UseFIPSCompliantAPI option string to a new FipsConfig.
   */
  public static void enableFipsMode() {
    FipsConfig config = new FipsConfig();
    config.applyOption("UseFIPSCompliantAPI=true");
  }
  /**
   * Built once and cached; the string ends with a comma after the last operation.
   */
  public static String getSupportedOps() {
    if (defaultOps == null) {
      defaultOps = "oauth,assignedid,limit,offset,select,insert,update,delete,bulkinsert,bulkupdate,bulkdelete,bulkupsert,replicate,";
    }
    return defaultOps;
  }
  /**
   * The eleven operators, comparisons first and then AND and OR, are built on the first call and
   * cached in operators.
   */
  public static String[] getOperators() {
    if (operators == null) {
      List list = new ArrayList();
      list.add("=");
      list.add("!=");
      list.add(">");
      list.add("<");
      list.add(">=");
      list.add("<=");
      list.add("IN");
      list.add("NOT IN");
      list.add("LIKE");
      list.add("AND");
      list.add("OR");
      operators = ((String[])list.toArray(new String[0]));
    }
    return operators;
  }

  /**
   * Looks up name ignoring case; any name not listed returns null.
   */
  public static String getProperty(String name) {
    if ("Product".equalsIgnoreCase(name)) {
      return "Acme JDBC Driver for Kintone 2026";
    }
    if ("Edition".equalsIgnoreCase(name)) {
      return "JDBC";
    }
    if ("Version".equalsIgnoreCase(name)) {
      return "26.0.9655.0";
    }
    if ("Datasource".equalsIgnoreCase(name)) {
      return dataSourceName;
    }
    if ("NodeId".equalsIgnoreCase(name)) {
      return NodeInfo.getId();
    }
    if ("HelpURL".equalsIgnoreCase(name)) {
      return helpUrl;
    }
    if ("SKU".equalsIgnoreCase(name)) {
      return "EKN";
    }
    if ("Lang".equalsIgnoreCase(name)) {
      return "en";
    }
    if ("License".equalsIgnoreCase(name)) {
      return LicenseManager.getLicense();
    }
    if ("Location".equalsIgnoreCase(name)) {
      // Path of the code source this class was loaded from.
      return DriverConfig.class.getProtectionDomain().getCodeSource().getLocation().getPath();
    }
    if ("Environment".equalsIgnoreCase(name)) {
      // The java.version system property, with null as the default.
      return ConfigUtil.getSystemProperty("java.version", null);
    }
    if ("DataSyncVersion".equalsIgnoreCase(name)) {
      return "Standard";
    }
    if ("DataSyncCategory".equalsIgnoreCase(name)) {
      return "Source";
    }
    if ("AppCfg".equalsIgnoreCase(name)) {
      return "OAUTH_WEB";
    }
    if ("DefaultLocation".equalsIgnoreCase(name)) {
      return getDefaultSchemaPath();
    }
    if ("EnterpriseHubVersion".equalsIgnoreCase(name)) {
      return "Standard";
    }
    if ("RealDB".equalsIgnoreCase(name)) {
      return "false";
    }
    if ("MarketingCategory".equalsIgnoreCase(name)) {
      return "collaboration";
    }
    if ("WhiteLabel".equalsIgnoreCase(name)) {
      return "false";
    }
    // Any exception while reading the serial number yields null instead of propagating.
    if ("SNO".equalsIgnoreCase(name)) {
      try {
        return LicenseManager.getSerialNumber((boolean[])null, (boolean[])null, (int[])null);
      }
      catch (Exception ex) {
        return null;
      }
    }
    return null;
  }

  /**
   * No schema is mapped to any row; always returns null.
   */
  public static String getSchemaForRow(int row) {
    return null;
  }

  public static LicenseInfo getLicenseInfo() {
    return LicenseManager.getLicenseInfo();
  }

  /**
   * Windows-style path with an unexpanded APPDATA variable, returned for DefaultLocation.
   */
  private static String getDefaultSchemaPath() {
    return "%APPDATA%\\Acme\\Kintone Data Provider\\Schema";
  }
}
