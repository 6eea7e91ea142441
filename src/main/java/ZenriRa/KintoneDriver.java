/*
 * Implements a JDBC driver for Kintone. It registers itself with DriverManager when the class
 * loads, decides which URLs it serves, and turns a URL plus caller properties into a
 * KintoneConnection. connect strips a known prefix from the URL to get a config name, normalizes
 * the caller's property names, and merges them with property definitions, defaults and entries
 * parsed from the resolved config file. It then hands the merged maps to ProfileManager to build
 * the connection config. getPropertyInfo reports a fixed catalogue of Kintone properties, each
 * filled from the config file if the file names it, or else from the caller's Properties or a
 * built-in default. For URLs with a registered scheme in front, both methods use ProductRegistry
 * property definitions for that scheme instead.
 */
package ZenriRa;

import cdata.jdbc.kintone.KintoneConnection;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * Gets validatePropertyName from BaseDriver. Instances carry no state of their own, since the only
 * fields are static, so the one registered instance and any others behave alike.
 */
public class KintoneDriver extends BaseDriver implements Driver {
  /**
   * The body is empty, so any setup comes from BaseDriver's constructor; the static block below
   * calls this once to create the instance it registers.
   */
  public KintoneDriver() throws SQLException {}

  static {
    // Runs once when the class is initialized, so loading the class, for example through
    // Class.forName or service loading, is enough for DriverManager to offer this driver for
    // matching URLs. knownSchemes is assigned later in textual order and is still null while this
    // block runs, so nothing reached from here may read it.
    try {
      DriverManager.registerDriver(new KintoneDriver());
    } catch (SQLException e) {
      // A registration failure makes class initialization fail; the JVM then reports later uses of
      // the class as NoClassDefFoundError instead of running this block again.
      throw new ExceptionInInitializerError(e);
    }
  }

  @Override
  public boolean acceptsURL(String url) throws SQLException {
    // Read on every call, so changing the system property affects later calls without reloading
    // the class. Boolean.parseBoolean returns true only for the text true in any case; any other
    // text, and the false fallback, keep the short prefix accepted.
    boolean useCDataPrefixOnly = Boolean.parseBoolean(ConfigUtil.getSystemProperty("cdata.jdbc.useCDataPrefixOnly", "false"));
    // Null and empty URLs are turned away here, before the lowercasing below, which would throw on
    // null.
    if (url == null || url.isEmpty())
      return false;
    // Lowercasing makes every prefix test case-insensitive, so JDBC:Kintone:MyCfg matches the
    // short prefix just as jdbc:kintone:MyCfg does.
    url = url.toLowerCase();
    // The long driver prefix is always accepted, while the bare short prefix is accepted only
    // while the system property above is false.
    if (url.startsWith("jdbc:cdata:kintone:") || (!useCDataPrefixOnly && url.startsWith("jdbc:kintone:")))
      return true;
    // Scheme-qualified forms, a known scheme, a colon, then either prefix, are accepted whatever
    // the system property says. The loop starts at index 1, so element 0 of the scheme list is
    // never tried here, just as in connect and getPropertyInfo.
    for (int i = 1; i < knownSchemes.length; i++) {
      if (url.startsWith(knownSchemes[i] + ":" + "jdbc:cdata:kintone:") || url.startsWith(knownSchemes[i] + ":" + "jdbc:kintone:"))
        return true;
    } 
    // Reached when no prefix matched; returning false lets DriverManager move on to other drivers.
    return false;
  }

  /**
   * Refers to the same array as ProductRegistry.prefixes, so entries seen here are whatever that
   * array holds. Because the field is declared after the static block, it is assigned only after
   * registration has run.
   */
  private static final String[] knownSchemes = ProductRegistry.prefixes;

  /**
   * Builds a new list on each call, so callers may change the result freely. connect uses it
   * twice: it adds every name to the allowed set for validation, and it copies any matching caller
   * value under these names. Entries are lowercase with no spaces or underscores, the form connect
   * normalizes caller keys to; serialization.format keeps its dot, which that normalization leaves
   * alone.
   */
  private static ArrayList<String> getConnectionPropertyNames() {
    ArrayList<String> list = new ArrayList<>();
    list.add("allownormalizebitasbool");
    list.add("allowreadonlycolumnsinupdate");
    list.add("appendzerosuffixtodecimal");
    list.add("booleanasbit");
    list.add("booleancolumnsize");
    list.add("cachecommandtimeout");
    list.add("cachedbhaspoolingenabled");
    list.add("cacheoptions");
    list.add("cacheschema");
    list.add("cachestatusconnection");
    list.add("cachestatusprovider");
    list.add("cachetransactionsize");
    list.add("charset");
    list.add("checkpromptmode");
    list.add("class");
    list.add("clientculture");
    list.add("connecttimeout");
    list.add("contentbidiformatstr");
    list.add("convertdatetimetogmt");
    list.add("culture");
    list.add("customizeddefaultcatalogname");
    list.add("customizeddefaultschemaname");
    list.add("customizedlog");
    list.add("database");
    list.add("datestringformat");
    list.add("datetimestringformat");
    list.add("dbtable");
    list.add("decimalroundingmode");
    list.add("defaultbinarysize");
    list.add("defaultcolumnsize");
    list.add("defaultdecimalprecision");
    list.add("defaultdecimalscale");
    list.add("defaultlongvarcharcolumnsize");
    list.add("defaulttimestampscale");
    list.add("disabletelemetry");
    list.add("driver");
    list.add("driverconfigonly");
    list.add("emptydatevalue");
    list.add("enabledscripttypes");
    list.add("enableexecspschemaonlyquery");
    list.add("enableloosecriteriaevaluation");
    list.add("enablemultipesyncs");
    list.add("enablepowerbicriteriamodifier");
    list.add("encalgo");
    list.add("enciv");
    list.add("enckey");
    list.add("enckeylen");
    list.add("excludeembeddedschemas");
    list.add("executestoredprocforschema");
    list.add("fetchsize");
    list.add("hideconnectionstringinlog");
    list.add("hidecustomerdatainexceptions");
    list.add("hideproperties");
    list.add("httpversion");
    list.add("identifierquotestring");
    list.add("ignoretypeerrors");
    list.add("ignoretypes");
    list.add("includespresultcolumns");
    list.add("includesynonyms");
    list.add("invariantdecimalstring");
    list.add("jar");
    list.add("javatruststorepassword");
    list.add("javatruststorepath");
    list.add("javatruststoreprovider");
    list.add("javatruststoretype");
    list.add("jdbcdriverclassname");
    list.add("jdbcurl");
    list.add("logprefix");
    list.add("maxbinarysize");
    list.add("maxkeycolumnsize");
    list.add("maxprecision");
    list.add("maxthreads");
    list.add("metadatabidiformatstr");
    list.add("metadatasources");
    list.add("minimumdatetime");
    list.add("oauthencryptkey");
    list.add("oauthgranttype");
    list.add("oauthrefreshcontext");
    list.add("odadriverclass");
    list.add("odajndiname");
    list.add("odapassword");
    list.add("odapropertyconfigid");
    list.add("odaurl");
    list.add("odauser");
    list.add("oemkey");
    list.add("platformsslvalidatormode");
    list.add("pli");
    list.add("preferreddateformats");
    list.add("preferredtimeformats");
    list.add("preloaddatalocation");
    list.add("prompt");
    list.add("providerpermissions");
    list.add("pwd");
    list.add("query");
    list.add("querycache");
    list.add("queryenginemode");
    list.add("refreshmetadataonschemadiscovery");
    list.add("remarksreporting");
    list.add("renameupdatedsync");
    list.add("replaceinvaliddateswithnull");
    list.add("replaceinvalidvalueswithnull");
    list.add("replicateignoredeletederrors");
    list.add("replicateinterval");
    list.add("replicatestartdate");
    list.add("reportmetadataexceptions");
    list.add("returncatalog");
    list.add("returnschema");
    list.add("returnviewsastables");
    list.add("schemacacheduration");
    list.add("selectmethod");
    list.add("serialization.format");
    list.add("setbigstringtryclob");
    list.add("sqldbmsname");
    list.add("sslcert");
    list.add("supportaccesslinkedmode");
    list.add("supportenhancedsql");
    list.add("supportnativedatatype");
    list.add("supportscatalogsintabledefinitions");
    list.add("supportsschemasintabledefinitions");
    list.add("testpooledconnection");
    list.add("throwskeynotfound");
    list.add("timestringformat");
    list.add("tokenstorecontext");
    list.add("transactionasbatch");
    list.add("uid");
    list.add("usecacheinaccesslinkedmode");
    list.add("usecolumnlabelascolumnname");
    list.add("useinternalsecurityapi");
    list.add("useplatformsslvalidator");
    list.add("useragent");
    list.add("userid");
    list.add("username");
    list.add("userviewsschemaname");
    list.add("validatestoredprocedureparameters");
    list.add("webservertimeout");
    // Order does not affect the allowed-name lookup, which goes through a HashSet, but it is the
    // order in which connect's final putProperty pass writes these names.
    return list;
  }

  /**
   * Process-wide fallback for the rtk entry. connect uses it only when the merged config has no
   * rtk or an empty one. Being public, static and mutable, a value set once applies to every later
   * connect call in the JVM, from any driver instance, and getPropertyInfo never consults it.
   */
  public static String runtimeKey = null;
  @Override
  public Connection connect(String url, Properties props) throws SQLException {
    // Returning null instead of throwing follows the Driver contract, which lets DriverManager
    // keep trying other registered drivers for the same URL.
    if (!acceptsURL(url))
      return null; 
    // Allowed names for the validation step: this Kintone-specific set plus the shared list merged
    // in below, all in the normalized lowercase form that caller and file keys are reduced to. It
    // is rebuilt on every call and is never shared between connections.
    HashSet<String> validConnectionProperties = new HashSet<>();
    validConnectionProperties.add("allowspecialcharacters");
    validConnectionProperties.add("apitoken");
    validConnectionProperties.add("appid");
    validConnectionProperties.add("authscheme");
    validConnectionProperties.add("autocache");
    validConnectionProperties.add("basicauthpassword");
    validConnectionProperties.add("basicauthuser");
    validConnectionProperties.add("batchsize");
    validConnectionProperties.add("browsableschemas");
    validConnectionProperties.add("cacheconnection");
    validConnectionProperties.add("cachedriver");
    validConnectionProperties.add("cachelocation");
    validConnectionProperties.add("cachemetadata");
    validConnectionProperties.add("cachetolerance");
    validConnectionProperties.add("callbackurl");
    validConnectionProperties.add("checkforsubtablesin");
    validConnectionProperties.add("connectionlifetime");
    validConnectionProperties.add("connectonopen");
    validConnectionProperties.add("firewallpassword");
    validConnectionProperties.add("firewallport");
    validConnectionProperties.add("firewallserver");
    validConnectionProperties.add("firewalltype");
    validConnectionProperties.add("firewalluser");
    validConnectionProperties.add("guestspaceid");
    validConnectionProperties.add("initiateoauth");
    validConnectionProperties.add("location");
    validConnectionProperties.add("logfile");
    validConnectionProperties.add("logmodules");
    validConnectionProperties.add("maxlogfilecount");
    validConnectionProperties.add("maxlogfilesize");
    validConnectionProperties.add("maxrows");
    validConnectionProperties.add("numbermaptodouble");
    validConnectionProperties.add("oauthaccesstoken");
    validConnectionProperties.add("oauthclientid");
    validConnectionProperties.add("oauthclientsecret");
    validConnectionProperties.add("oauthexpiresin");
    validConnectionProperties.add("oauthrefreshtoken");
    validConnectionProperties.add("oauthsettingslocation");
    validConnectionProperties.add("oauthtokentimestamp");
    validConnectionProperties.add("oauthverifier");
    validConnectionProperties.add("offline");
    validConnectionProperties.add("other");
    validConnectionProperties.add("pagesize");
    validConnectionProperties.add("password");
    validConnectionProperties.add("poolidletimeout");
    validConnectionProperties.add("poolmaxsize");
    validConnectionProperties.add("poolminsize");
    validConnectionProperties.add("poolwaittime");
    validConnectionProperties.add("proxyauthscheme");
    validConnectionProperties.add("proxyautodetect");
    validConnectionProperties.add("proxyexceptions");
    validConnectionProperties.add("proxypassword");
    validConnectionProperties.add("proxyport");
    validConnectionProperties.add("proxyserver");
    validConnectionProperties.add("proxyssltype");
    validConnectionProperties.add("proxyuser");
    validConnectionProperties.add("pseudocolumns");
    validConnectionProperties.add("readonly");
    validConnectionProperties.add("rtk");
    validConnectionProperties.add("schema");
    validConnectionProperties.add("scope");
    validConnectionProperties.add("sslclientcert");
    validConnectionProperties.add("sslclientcertpassword");
    validConnectionProperties.add("sslclientcertsubject");
    validConnectionProperties.add("sslclientcerttype");
    validConnectionProperties.add("subtableidaslong");
    validConnectionProperties.add("subtableseparatorcharacter");
    validConnectionProperties.add("tablenamemode");
    validConnectionProperties.add("tables");
    validConnectionProperties.add("timeout");
    validConnectionProperties.add("url");
    validConnectionProperties.add("usecodeforfieldname");
    validConnectionProperties.add("useconnectionpooling");
    validConnectionProperties.add("usecursor");
    validConnectionProperties.add("user");
    validConnectionProperties.add("userdefinedviews");
    validConnectionProperties.add("usesimplenames");
    validConnectionProperties.add("useunitfornumericfield");
    validConnectionProperties.add("verbosity");
    validConnectionProperties.add("views");
    // Kept in a local because it is used again near the end of the caller-property merge, where
    // each shared name is copied into configProperties if the caller supplied it.
    ArrayList<String> commonProperties = getConnectionPropertyNames();
    for (String p : commonProperties)
      validConnectionProperties.add(p); 
    // Stays null unless a scheme-qualified URL matches below. A null here later selects the
    // generic jdbc definitions and marks the merge as not coming from a product, which changes
    // which definition rows are used.
    PropertyDefinitions propertyDefs = null;
    String configName = "";
    boolean fromDriverScheme = false;
    // The config: test has to come before the general long-prefix test, which would otherwise
    // match first and leave config: in the name. Matching uses a lowercased copy while substring
    // cuts the original URL, so the config name keeps its case: a URL ending config:MyProfile
    // yields MyProfile.
    if (url.toLowerCase().startsWith("jdbc:cdata:kintone:config:")) {
      configName = url.substring("jdbc:cdata:kintone:config:".length());
      // Only this form later sets driverconfigonly to true in the merged config.
      fromDriverScheme = true;
    } else if (url.toLowerCase().startsWith("jdbc:cdata:kintone:") && url.length() > "jdbc:cdata:kintone:".length()) {
      configName = url.substring("jdbc:cdata:kintone:".length());
    } else if (url.toLowerCase().startsWith("jdbc:kintone:") && url.length() > "jdbc:kintone:".length()) {
      configName = url.substring("jdbc:kintone:".length());
    } else {
      // Tried only when neither bare prefix matched. For each scheme the short form is tested
      // before the long one, and the first match ends the loop and supplies that scheme's property
      // definitions.
      String lowerUrl = url.toLowerCase();
      for (int i = 1; i < knownSchemes.length; i++) {
        String productPrefix = knownSchemes[i] + ":" + "jdbc:kintone:";
        String driverPrefix = knownSchemes[i] + ":" + "jdbc:cdata:kintone:";
        if (lowerUrl.startsWith(productPrefix)) {
          configName = url.substring(productPrefix.length());
          // If the registry holds no definitions for the scheme this stays null, and the generic
          // jdbc set is used later, just as for unprefixed URLs.
          propertyDefs = ProductRegistry.getPropertyDefinitions(knownSchemes[i]);
          break;
        } 
        if (lowerUrl.startsWith(driverPrefix)) {
          configName = url.substring(driverPrefix.length());
          // Same outcome as the short-form branch above; only the length of the cut prefix
          // differs.
          propertyDefs = ProductRegistry.getPropertyDefinitions(knownSchemes[i]);
          break;
        } 
      } 
    } 
    // A "novalidation:" prefix turns off the check of property names
    boolean validateProperties = true;
    // The test is case-sensitive and runs on what is left after the prefix, or after config:, is
    // cut, so the marker must follow directly: novalidation:MyProfile becomes MyProfile with
    // checks off, while NoValidation:MyProfile stays unchanged.
    if (configName.startsWith("novalidation:")) {
      validateProperties = false;
      configName = configName.substring("novalidation:".length());
    }
    // fileProperties holds the caller's values under normalized keys and is attached to the
    // connection handle at the end. configProperties is what the connection config is built from.
    // persistProperties receives the caller and file entries but none of the defaults added from
    // definitions.
    Properties fileProperties = new Properties();
    Hashtable<String,Object> configProperties = new Hashtable<>();
    Hashtable<Object,Object> persistProperties = new Hashtable<>();
    // Caller properties are merged only when ProfileManager has no profile under this name; with a
    // known profile the caller's Properties are ignored entirely, fileProperties stays empty, and
    // only the config file feeds the maps.
    if (ProfileManager.getInstance().getProfile(configName) == null) {
      String key, newKey;
      // Keys must be Strings because each one is cast; a non-String key in the Properties fails
      // with ClassCastException here, before the try block, so it is not converted by
      // ConfigLocator.
      for (Iterator<Object> iterator = props.keySet().iterator(); iterator.hasNext(); ) {
        key = (String)iterator.next();
        // Every key loses its spaces and is lowercased, so Auth Scheme becomes authscheme.
        newKey = key.replace(" ", "").toLowerCase();
        // Keys starting with _persist_ after lowercasing keep their underscores and skip
        // validation. Other keys also lose underscores, so Auth_Scheme becomes authscheme as well.
        if (!newKey.startsWith("_persist_")) {
          newKey = newKey.replace("_", "");
          // Names that differ only in spaces, case or underscores reach validation in the same
          // form, so they are all checked against the same allowed entry.
          if (validateProperties)
            validatePropertyName(validConnectionProperties, newKey.toLowerCase()); 
        } 
        // Two caller keys that normalize alike, such as User and USER, collide here, and the one
        // iterated last wins in Hashtable iteration order.
        fileProperties.put(newKey, props.get(key));
        persistProperties.put(newKey, props.get(key));
        // For a product scheme each caller value also goes straight into configProperties, so
        // names missing from the product definitions still reach the config.
        if (propertyDefs != null)
          putPropertyValue(configProperties, newKey, fileProperties.get(newKey)); 
      } 
      // fromProduct decides below whether definition rows flagged as not included are skipped.
      boolean fromProduct = true;
      if (propertyDefs == null) {
        propertyDefs = ProductRegistry.getPropertyDefinitions("jdbc");
        fromProduct = false;
      } 
      // Throwing here stops connect before any config file is read or any connection object is
      // created.
      if (propertyDefs == null)
        throw new SQLException("No property definitions found for product: jdbc"); 
      // Each row gives the property name in column 0 and its default in column 3; next() moves the
      // cursor on until the rows run out.
      while (propertyDefs.next()) {
        // With the generic jdbc definitions, rows not marked included are left out, while product
        // definitions keep every row. The single & evaluates isIncluded() even when fromProduct is
        // true.
        if ((!fromProduct & !propertyDefs.isIncluded()))
          continue; 
        // The lookup alias is the row name lowercased, the same form caller keys were normalized
        // to, so a caller key Auth Scheme finds the AuthScheme row, and the value is stored under
        // the lowercase alias.
        putProperty(configProperties, propertyDefs.getColumn(0), fileProperties, propertyDefs.getColumn(0)
            .toLowerCase(), propertyDefs.getColumn(3));
      } 
      // Shared names get no default, so only those the caller set are copied. Because both loops
      // store under lowercase names, a value written here replaces any entry the definitions loop
      // stored under the same name.
      for (String p : commonProperties)
        putProperty(configProperties, p, fileProperties, p.toLowerCase(), null); 
    } 
    // From here on every exception, checked or not, passes through ConfigLocator.toSQLException
    // before it leaves connect.
    try {
      // The resolved path is also handed to createConfig below, so the config is tied to this
      // file.
      String cfile = ConfigLocator.resolve(configName);
      // Parsed values are cast to String below, so a non-String value in the parser's map throws
      // ClassCastException, which the catch then converts.
      Hashtable<String,Object> physicalProperties = ConfigParser.parse(cfile);
      for (Enumeration<String> keys = physicalProperties.keys(); keys.hasMoreElements(); ) {
        String key = keys.nextElement();
        // Values are trimmed and keys are normalized exactly as caller keys were, so file and
        // caller names meet in one namespace.
        String value = ((String)physicalProperties.get(key)).trim();
        String newKey = key.replace(" ", "").toLowerCase();
        if (!newKey.startsWith("_persist_")) {
          newKey = newKey.replace("_", "");
          if (validateProperties)
            validatePropertyName(validConnectionProperties, newKey.toLowerCase()); 
        } 
        // File entries are written after the caller values and definition defaults, so a file
        // value replaces anything stored above under the same key, and the file always wins over
        // the caller.
        configProperties.put(newKey, value);
        persistProperties.put(newKey, value);
      } 
      // An rtk from the caller or the file takes precedence; the static fallback fills in only a
      // missing or empty value.
      if (runtimeKey != null && (configProperties
        .get("rtk") == null || configProperties
        .get("rtk").toString().isEmpty()))
        configProperties.put("rtk", runtimeKey); 
      // The key is lowercased to match the normalized naming of every other entry in the map.
      if (fromDriverScheme)
        configProperties.put("DriverConfigOnly".toLowerCase(), "true"); 
      // Both maps are passed on as built; if createConfig returns anything other than a
      // ConnectionConfig, the cast fails and the catch converts the error.
      ConnectionConfig config = (ConnectionConfig)ProfileManager.getInstance().createConfig("JDBC Driver", cfile, configProperties, persistProperties);
      KintoneConnection conn = new KintoneConnection(config);
      // The handle is attached after construction, so the connection already exists before it gets
      // its driver, the caller's normalized properties and the URL. setUrl receives the URL as
      // passed, with its original case.
      ConnectionHandle handle = (ConnectionHandle)ConfigLocator.getHandle(conn);
      handle.attach(this, fileProperties);
      handle.setUrl(url);
      return conn;
    } catch (Exception e) {
      // Converting here gives callers a single exception type for failures in resolution, parsing,
      // config creation and connection construction.
      throw ConfigLocator.toSQLException(e);
    } 
  }

  /**
   * Copies the value stored under alias in source into props under the same alias. A present value
   * is stored as is when it is an InputStream or the CustomizedLog entry, and as its string
   * otherwise. An absent value falls back to defaultValue, and nothing is written when that is
   * null.
   */
  private static void putProperty(Hashtable<String,Object> props, String key, Properties source, String alias, String defaultValue) {
    // Read once before the branches. For an InputStream the object itself is stored, not its
    // string form.
    Object value = source.get(alias);
    // CustomizedLog, compared ignoring case, is copied without toString and never falls back to
    // defaultValue, even when a default is given; an absent entry leaves props untouched.
    if (ConfigUtil.equalsIgnoreCase("CustomizedLog", alias)) {
      if (source.containsKey(alias))
        props.put(alias, value); 
    } else if (value instanceof InputStream) {
      props.put(alias, value);
    } else if (source.containsKey(alias)) {
      props.put(alias, value.toString());
    } else if (defaultValue != null) {
      props.put(alias, defaultValue);
    } 
  }

  /**
   * Applies the same value rules as putProperty, but with no default and no CustomizedLog case.
   * connect calls it with a value it has just stored in a Hashtable, so fileProp is non-null
   * there.
   */
  private static void putPropertyValue(Hashtable<String,Object> props, String key, Object fileProp) {
    if (fileProp instanceof InputStream) {
      props.put(key, fileProp);
    } else {
      props.put(key, fileProp.toString());
    } 
  }

  @Override
  public int getMajorVersion() {
    // Fixed value, independent of the URL and of any configuration.
    return 26;
  }

  @Override
  public int getMinorVersion() {
    // Fixed at 0 alongside the major version above.
    return 0;
  }

  @Override
  public DriverPropertyInfo[] getPropertyInfo(String url, Properties props) throws SQLException {
    // A null props is replaced so that the getProperty calls below can fall back to their
    // defaults. A null url is not handled and throws at the first toLowerCase.
    if (props == null)
      props = new Properties(); 
    // Uses the same prefix parsing as connect, except that a config: marker is removed after the
    // branches rather than in a branch of its own.
    String configName = "";
    if (url.toLowerCase().startsWith("jdbc:cdata:kintone:") && url
      .length() > "jdbc:cdata:kintone:".length()) {
      configName = url.substring("jdbc:cdata:kintone:".length());
    } else if (url.toLowerCase().startsWith("jdbc:kintone:") && url
      .length() > "jdbc:kintone:".length()) {
      configName = url.substring("jdbc:kintone:".length());
    } else {
      String lowerUrl = url.toLowerCase();
      for (int i = 1; i < knownSchemes.length; i++) {
        String productPrefix = knownSchemes[i] + ":" + "jdbc:kintone:";
        String driverPrefix = knownSchemes[i] + ":" + "jdbc:cdata:kintone:";
        // A scheme-qualified URL returns at once with the registry's definitions for that scheme;
        // the built-in catalogue below and the config file are then skipped. Short and long forms
        // are handled alike here.
        if (lowerUrl.startsWith(productPrefix) || lowerUrl
          .startsWith(driverPrefix))
          return buildPropertyInfo(ProductRegistry.getPropertyDefinitions(knownSchemes[i])); 
      } 
    } 
    // As in connect, a "config:" or "novalidation:" marker is not part of the config name.
    if (url.toLowerCase().startsWith("jdbc:cdata:kintone:config:"))
      configName = configName.substring("config:".length());
    // Case-sensitive, like the same test in connect, so only a lowercase novalidation: marker is
    // removed.
    if (configName.startsWith("novalidation:"))
      configName = configName.substring("novalidation:".length());
    // The startsWith tests below do not lowercase, so only a URL whose bare prefix is written in
    // lowercase reads the config file; for any other URL this map stays empty and every entry
    // takes its value from props or a default.
    Hashtable<Object,Object> configProps = new Hashtable<>();
    if (url != null && (url
      .startsWith("jdbc:kintone:") || url
      .startsWith("jdbc:cdata:kintone:")))
      try {
        // Any failure to resolve or parse the file leaves through ConfigLocator.toSQLException, so
        // an unreadable file makes the whole call fail instead of falling back to defaults.
        String configFile = ConfigLocator.resolve(configName);
        configProps = ConfigParser.parse(configFile);
      } catch (Exception e) {
        throw ConfigLocator.toSQLException(e);
      }  
    Hashtable<String,ConnectionProperty> existingProperties = new Hashtable<>();
    // Each file entry becomes a ConnectionProperty that keeps the raw key as its name until a
    // catalogue block below renames it.
    for (Enumeration<Object> keys = configProps.keys(); keys.hasMoreElements(); ) {
      Object k = keys.nextElement();
      // Values are cast to String and trimmed. Unlike connect, this normalization keeps
      // underscores, so a file key Auth_Scheme does not match the AuthScheme entry and stays
      // unreported.
      String v = ((String)configProps.get(k)).trim();
      // Keys lose their spaces and case, as the lookups below use lowercase names: "auth scheme"
      // and "AuthScheme" both match AuthScheme. File entries the list below does not name are
      // never reported.
      existingProperties.put(((String)k).replace(" ", "").toLowerCase(), new ConnectionProperty((String)k, v, false, null, null));
    } 
    // Entries are appended in the fixed order of the blocks below, and that order becomes the
    // order of the returned array.
    List<ConnectionProperty> alProps = new ArrayList<>();
    // Scratch variables reused by every block: name is the reported name, key its lowercase lookup
    // form, defValue the caller value or built-in default, values the split choice string, and
    // bReq the required flag.
    String defValue = "";
    String name = "";
    String desc = "";
    String[] values = null;
    boolean bReq = false;
    String key = "";
    // First of the catalogue blocks. Three choices, Password, APIToken and OAuth, survive the
    // length check, so tools can offer a pick list; a caller value outside these is still reported
    // as given, since nothing here checks membership.
    name = "AuthScheme";
    // props.getProperty is case-sensitive and does no space or underscore folding, so only a
    // lowercase authscheme key is picked up; AuthScheme from the caller falls back to Password.
    // The toString call never sees null because a default is always passed.
    defValue = props.getProperty("authscheme", "Password")
      .toString();
    desc = "Whether to connect to Kintone with User/Password or APIToken or OAuth.";
    values = "Password,APIToken,OAuth"
      .split(",");
    bReq = false;
    key = name.toLowerCase();
    // Every block follows this pattern: a file entry is reused and relabelled but keeps the file's
    // value, so when the file names the property, the caller's value and the default are both
    // ignored.
    if (existingProperties.containsKey(key)) {
      ConnectionProperty cp = existingProperties.get(key);
      cp.description = desc;
      cp.name = name;
      cp.required = bReq;
      // A one-element split means no pick list. An empty choice string split on commas gives a
      // single empty string and maps to null, while Password,APIToken,OAuth gives three choices.
      cp.choices = (values.length == 1) ? 
        null : 
        values;
      alProps.add(cp);
    } else {
      // With no file entry a new property is built from defValue, so a caller's authscheme value,
      // or else Password, becomes the reported value.
      alProps.add(new ConnectionProperty(name, defValue, bReq, desc, (values.length == 1) ? 
            
            null : 
            
            values));
    } 
    // Required, with an empty default and no choices; the caller's lowercase url key, if present,
    // is echoed as the value.
    name = "URL";
    defValue = props.getProperty("url", "")
      .toString();
    desc = "The Kintone URL. For example: https://SUBDOMAIN_NAME.cybozu.com .";
    values = ""
      .split(",");
    bReq = true;
    key = name.toLowerCase();
    if (existingProperties.containsKey(key)) {
      ConnectionProperty cp = existingProperties.get(key);
      cp.description = desc;
      cp.name = name;
      cp.required = bReq;
      cp.choices = (values.length == 1) ? 
        null : 
        values;
      alProps.add(cp);
    } else {
      alProps.add(new ConnectionProperty(name, defValue, bReq, desc, (values.length == 1) ? 
            
            null : 
            
            values));
    } 
    // Required, with Kintone and CybozuUser as the two choices and Kintone as the default.
    name = "Schema";
    defValue = props.getProperty("schema", "Kintone").toString();
    desc = "Specify the Kintone API version to use.";
    values = "Kintone,CybozuUser"
      .split(",");
    bReq = true;
    key = name.toLowerCase();
    if (existingProperties.containsKey(key)) {
      ConnectionProperty cp = existingProperties.get(key);
      cp.description = desc;
      cp.name = name;
      cp.required = bReq;
      cp.choices = (values.length == 1) ? 
        null : 
        values;
      alProps.add(cp);
    } else {
      alProps.add(new ConnectionProperty(name, defValue, bReq, desc, (values.length == 1) ? 
            
            null : 
            
            values));
    } 
    // Required with an empty default; its reported name gets a trailing space in the final loop,
    // while the lookup key here stays user.
    name = "User";
    defValue = props.getProperty("user", "").toString();
    desc = "Specifies the authenticating user's user ID.";
    values = ""
      .split(",");
    bReq = true;
    key = name.toLowerCase();
    if (existingProperties.containsKey(key)) {
      ConnectionProperty cp = existingProperties.get(key);
      cp.description = desc;
      cp.name = name;
      cp.required = bReq;
      cp.choices = (values.length == 1) ? 
        null : 
        values;
      alProps.add(cp);
    } else {
      alProps.add(new ConnectionProperty(name, defValue, bReq, desc, (values.length == 1) ? 
            
            null : 
            
            values));
    } 
    // Required with an empty default and, like User, renamed with a trailing space when the result
    // array is built.
    name = "Password";
    defValue = props.getProperty("password", "")
      .toString();
    desc = "Specifies the authenticating user's password.";
    values = ""
      .split(",");
    bReq = true;
    key = name.toLowerCase();
    if (existingProperties.containsKey(key)) {
      ConnectionProperty cp = existingProperties.get(key);
      cp.description = desc;
      cp.name = name;
      cp.required = bReq;
      cp.choices = (values.length == 1) ? 
        null : 
        values;
      alProps.add(cp);
    } else {
      alProps.add(new ConnectionProperty(name, defValue, bReq, desc, (values.length == 1) ? 
            
            null : 
            
            values));
    } 
    // Optional, empty default, no choices. Nothing ties it to AuthScheme; it is reported whatever
    // scheme is chosen.
    name = "BasicAuthUser";
    defValue = props.getProperty("basicauthuser", "")
      .toString();
    desc = "The additional username required for domains using basic authentication.";
    values = ""
      .split(",");
    bReq = false;
    key = name.toLowerCase();
    if (existingProperties.containsKey(key)) {
      ConnectionProperty cp = existingProperties.get(key);
      cp.description = desc;
      cp.name = name;
      cp.required = bReq;
      cp.choices = (values.length == 1) ? 
        null : 
        values;
      alProps.add(cp);
    } else {
      alProps.add(new ConnectionProperty(name, defValue, bReq, desc, (values.length == 1) ? 
            
            null : 
            
            values));
    } 
    // Optional partner of BasicAuthUser with the same empty default and no choices.
    name = "BasicAuthPassword";
    defValue = props.getProperty("basicauthpassword", "")
      .toString();
    desc = "The additional password required for domains using basic authentication.";
    values = ""
      .split(",");
    bReq = false;
    key = name.toLowerCase();
    if (existingProperties.containsKey(key)) {
      ConnectionProperty cp = existingProperties.get(key);
      cp.description = desc;
      cp.name = name;
      cp.required = bReq;
      cp.choices = (values.length == 1) ? 
        null : 
        values;
      alProps.add(cp);
    } else {
      alProps.add(new ConnectionProperty(name, defValue, bReq, desc, (values.length == 1) ? 
            
            null : 
            
            values));
    } 
    // Marked required with an empty default. The flag is fixed and does not depend on AuthScheme,
    // even though the description ties it to APIToken use.
    name = "AppId";
    defValue = props.getProperty("appid", "").toString();
    desc = "The AppId used along with the APIToken for authentication.";
    values = ""
      .split(",");
    bReq = true;
    key = name.toLowerCase();
    if (existingProperties.containsKey(key)) {
      ConnectionProperty cp = existingProperties.get(key);
      cp.description = desc;
      cp.name = name;
      cp.required = bReq;
      cp.choices = (values.length == 1) ? 
        null : 
        values;
      alProps.add(cp);
    } else {
      alProps.add(new ConnectionProperty(name, defValue, bReq, desc, (values.length == 1) ? 
            
            null : 
            
            values));
    } 
    // Optional, empty default; only its lowercase key apitoken is read from the caller.
    name = "APIToken";
    defValue = props.getProperty("apitoken", "")
      .toString();
    desc = "The APIToken used for authentication.";
    values = ""
      .split(",");
    bReq = false;
    key = name.toLowerCase();
    if (existingProperties.containsKey(key)) {
      ConnectionProperty cp = existingProperties.get(key);
      cp.description = desc;
      cp.name = name;
      cp.required = bReq;
      cp.choices = (values.length == 1) ? 
        null : 
        values;
      alProps.add(cp);
    } else {
      alProps.add(new ConnectionProperty(name, defValue, bReq, desc, (values.length == 1) ? 
            
            null : 
            
            values));
    } 
    // Three choices, OFF, REFRESH and GETANDREFRESH, default OFF. Matching against the choices is
    // left to whoever reads the array.
    name = "InitiateOAuth";
    defValue = props.getProperty("initiateoauth", "OFF").toString();
    desc = "Specifies the process for obtaining or refreshing the OAuth access token, which maintains user access while an authenticated, authorized user is working.";
    values = "OFF,REFRESH,GETANDREFRESH".split(",");
    bReq = false;
    key = name.toLowerCase();
    if (existingProperties.containsKey(key)) {
      ConnectionProperty cp = existingProperties.get(key);
      cp.description = desc;
      cp.name = name;
      cp.required = bReq;
      cp.choices = (values.length == 1) ? 
        null : 
        values;
      alProps.add(cp);
    } else {
      alProps.add(new ConnectionProperty(name, defValue, bReq, desc, (values.length == 1) ? 
            
            null : 
            
            values));
    } 
    // Marked required regardless of AuthScheme, with an empty default and no choices.
    name = "OAuthClientId";
    defValue = props.getProperty("oauthclientid", "")
      .toString();
    desc = "Specifies the client ID (also known as the consumer key) assigned to your custom OAuth application. This ID is required to identify the application to the OAuth authorization server during authentication.";
    values = ""
      .split(",");
    bReq = true;
    key = name.toLowerCase();
    if (existingProperties.containsKey(key)) {
      ConnectionProperty cp = existingProperties.get(key);
      cp.description = desc;
      cp.name = name;
      cp.required = bReq;
      cp.choices = (values.length == 1) ? 
        null : 
        values;
      alProps.add(cp);
    } else {
      alProps.add(new ConnectionProperty(name, defValue, bReq, desc, (values.length == 1) ? 
            
            null : 
            
            values));
    } 
    // Marked required like OAuthClientId, with an empty default.
    name = "OAuthClientSecret";
    defValue = props.getProperty("oauthclientsecret", "")
      .toString();
    desc = "Specifies the client secret assigned to your custom OAuth application. This confidential value is used to authenticate the application to the OAuth authorization server. (Custom OAuth applications only.).";
    values = ""
      .split(",");
    bReq = true;
    key = name.toLowerCase();
    if (existingProperties.containsKey(key)) {
      ConnectionProperty cp = existingProperties.get(key);
      cp.description = desc;
      cp.name = name;
      cp.required = bReq;
      cp.choices = (values.length == 1) ? 
        null : 
        values;
      alProps.add(cp);
    } else {
      alProps.add(new ConnectionProperty(name, defValue, bReq, desc, (values.length == 1) ? 
            
            null : 
            
            values));
    } 
    // Also flagged required, so three OAuth entries plus URL, Schema, User, Password and AppId are
    // required even for a Password setup.
    name = "OAuthAccessToken";
    defValue = props.getProperty("oauthaccesstoken", "")
      .toString();
    desc = "Specifies the OAuth access token used to authenticate requests to the data source. This token is issued by the authorization server after a successful OAuth exchange.";
    values = ""
      .split(",");
    bReq = true;
    key = name.toLowerCase();
    if (existingProperties.containsKey(key)) {
      ConnectionProperty cp = existingProperties.get(key);
      cp.description = desc;
      cp.name = name;
      cp.required = bReq;
      cp.choices = (values.length == 1) ? 
        null : 
        values;
      alProps.add(cp);
    } else {
      alProps.add(new ConnectionProperty(name, defValue, bReq, desc, (values.length == 1) ? 
            
            null : 
            
            values));
    } 
    // Default is a path built on the %APPDATA% variable, which is reported as literal text and not
    // expanded here; the doubled backslashes are Java escapes for single ones.
    name = "OAuthSettingsLocation";
    defValue = props.getProperty("oauthsettingslocation", "%APPDATA%\\ExampleVendor\\Kintone Data Provider\\OAuthSettings.txt").toString();
    desc = "Specifies the location of the settings file where OAuth values are saved.";
    values = ""
      .split(",");
    bReq = false;
    key = name.toLowerCase();
    if (existingProperties.containsKey(key)) {
      ConnectionProperty cp = existingProperties.get(key);
      cp.description = desc;
      cp.name = name;
      cp.required = bReq;
      cp.choices = (values.length == 1) ? 
        null : 
        values;
      alProps.add(cp);
    } else {
      alProps.add(new ConnectionProperty(name, defValue, bReq, desc, (values.length == 1) ? 
            
            null : 
            
            values));
    } 
    // Optional, empty default, no choices.
    name = "CallbackURL";
    defValue = props.getProperty("callbackurl", "").toString();
    desc = "Identifies the URL users return to after authenticating to Kintone via OAuth (Custom OAuth applications only).";
    values = ""
      .split(",");
    bReq = false;
    key = name.toLowerCase();
    if (existingProperties.containsKey(key)) {
      ConnectionProperty cp = existingProperties.get(key);
      cp.description = desc;
      cp.name = name;
      cp.required = bReq;
      cp.choices = (values.length == 1) ? 
        null : 
        values;
      alProps.add(cp);
    } else {
      alProps.add(new ConnectionProperty(name, defValue, bReq, desc, (values.length == 1) ? 
            
            null : 
            
            values));
    } 
    // Optional, empty default; any scope text the caller passes is echoed unchanged.
    name = "Scope";
    defValue = props.getProperty("scope", "").toString();
    desc = "Specifies the scope of the authenticating user's access to the application, to ensure they get appropriate access to data.  If a custom OAuth application is needed, this is generally specified at the time the application is created.";
    values = ""
      .split(",");
    bReq = false;
    key = name.toLowerCase();
    if (existingProperties.containsKey(key)) {
      ConnectionProperty cp = existingProperties.get(key);
      cp.description = desc;
      cp.name = name;
      cp.required = bReq;
      cp.choices = (values.length == 1) ? 
        null : 
        values;
      alProps.add(cp);
    } else {
      alProps.add(new ConnectionProperty(name, defValue, bReq, desc, (values.length == 1) ? 
            
            null : 
            
            values));
    } 
    // Optional with an empty default. The description mentions OAuthSettingsLocation, but this
    // block does not check that both are set.
    name = "OAuthVerifier";
    defValue = props.getProperty("oauthverifier", "").toString();
    desc = "Specifies a verifier code returned from the OAuthAuthorizationURL . Used when authenticating to OAuth on a headless server, where a browser can't be launched. Requires both OAuthSettingsLocation and OAuthVerifier to be set.";
    values = ""
      .split(",");
    bReq = false;
    key = name.toLowerCase();
    if (existingProperties.containsKey(key)) {
      ConnectionProperty cp = existingProperties.get(key);
      cp.description = desc;
      cp.name = name;
      cp.required = bReq;
      cp.choices = (values.length == 1) ? 
        null : 
        values;
      alProps.add(cp);
    } else {
      alProps.add(new ConnectionProperty(name, defValue, bReq, desc, (values.length == 1) ? 
            
            null : 
            
            values));
    } 
    // Optional, empty default, no choices.
    name = "OAuthRefreshToken";
    defValue = props.getProperty("oauthrefreshtoken", "")
      .toString();
    desc = "Specifies the OAuth refresh token used to request a new access token after the original has expired.";
    values = ""
      .split(",");
    bReq = false;
    key = name.toLowerCase();
    if (existingProperties.containsKey(key)) {
      ConnectionProperty cp = existingProperties.get(key);
      cp.description = desc;
      cp.name = name;
      cp.required = bReq;
      cp.choices = (values.length == 1) ? 
        null : 
        values;
      alProps.add(cp);
    } else {
      alProps.add(new ConnectionProperty(name, defValue, bReq, desc, (values.length == 1) ? 
            
            null : 
            
            values));
    } 
    // Optional, and its default is empty text rather than a number; any number stays a string
    // here.
    name = "OAuthExpiresIn";
    defValue = props.getProperty("oauthexpiresin", "")
      .toString();
    desc = "Specifies the duration in seconds, of an OAuth Access Token's lifetime. The token can be reissued to keep access alive as long as the user keeps working.";
    values = ""
      .split(",");
    bReq = false;
    key = name.toLowerCase();
    if (existingProperties.containsKey(key)) {
      ConnectionProperty cp = existingProperties.get(key);
      cp.description = desc;
      cp.name = name;
      cp.required = bReq;
      cp.choices = (values.length == 1) ? 
        null : 
        values;
      alProps.add(cp);
    } else {
      alProps.add(new ConnectionProperty(name, defValue, bReq, desc, (values.length == 1) ? 
            
            null : 
            
            values));
    } 
    // Optional with an empty default; no parsing or range check is applied to a caller value.
    name = "OAuthTokenTimestamp";
    defValue = props.getProperty("oauthtokentimestamp", "")
      .toString();
    desc = "Displays a Unix epoch timestamp in milliseconds that shows how long ago the current access token was created.";
    values = ""
      .split(",");
    bReq = false;
    key = name.toLowerCase();
    if (existingProperties.containsKey(key)) {
      ConnectionProperty cp = existingProperties.get(key);
      cp.description = desc;
      cp.name = name;
      cp.required = bReq;
      cp.choices = (values.length == 1) ? 
        null : 
        values;
      alProps.add(cp);
    } else {
      alProps.add(new ConnectionProperty(name, defValue, bReq, desc, (values.length == 1) ? 
            
            null : 
            
            values));
    } 
    // Optional, empty default, no choices.
    name = "SSLClientCert";
    defValue = props.getProperty("sslclientcert", "")
      .toString();
    desc = "Specifies the TLS/SSL client certificate store for SSL Client Authentication (2-way SSL). This property works in conjunction with other SSL-related properties to establish a secure connection.";
    values = ""
      .split(",");
    bReq = false;
    key = name.toLowerCase();
    if (existingProperties.containsKey(key)) {
      ConnectionProperty cp = existingProperties.get(key);
      cp.description = desc;
      cp.name = name;
      cp.required = bReq;
      cp.choices = (values.length == 1) ? 
        null : 
        values;
      alProps.add(cp);
    } else {
      alProps.add(new ConnectionProperty(name, defValue, bReq, desc, (values.length == 1) ? 
            
            null : 
            
            values));
    } 
    // Eighteen store types are split out as choices, with USER, the first of them, as the default.
    name = "SSLClientCertType";
    defValue = props.getProperty("sslclientcerttype", "USER")
      .toString();
    desc = "Specifies the type of key store containing the TLS/SSL client certificate for SSL Client Authentication. Choose from a variety of key store formats depending on your platform and certificate source.";
    values = "USER,MACHINE,PFXFILE,PFXBLOB,JKSFILE,JKSBLOB,PEMKEY_FILE,PEMKEY_BLOB,PUBLIC_KEY_FILE,PUBLIC_KEY_BLOB,SSHPUBLIC_KEY_FILE,SSHPUBLIC_KEY_BLOB,P7BFILE,PPKFILE,XMLFILE,XMLBLOB,BCFKSFILE,BCFKSBLOB"
      .split(",");
    bReq = false;
    key = name.toLowerCase();
    if (existingProperties.containsKey(key)) {
      ConnectionProperty cp = existingProperties.get(key);
      cp.description = desc;
      cp.name = name;
      cp.required = bReq;
      cp.choices = (values.length == 1) ? 
        null : 
        values;
      alProps.add(cp);
    } else {
      alProps.add(new ConnectionProperty(name, defValue, bReq, desc, (values.length == 1) ? 
            
            null : 
            
            values));
    } 
    // Optional, empty default, no choices.
    name = "SSLClientCertPassword";
    defValue = props.getProperty("sslclientcertpassword", "")
      .toString();
    desc = "Specifes the password required to access the TLS/SSL client certificate store. Use this property if the selected certificate store type requires a password for access.";
    values = ""
      .split(",");
    bReq = false;
    key = name.toLowerCase();
    if (existingProperties.containsKey(key)) {
      ConnectionProperty cp = existingProperties.get(key);
      cp.description = desc;
      cp.name = name;
      cp.required = bReq;
      cp.choices = (values.length == 1) ? 
        null : 
        values;
      alProps.add(cp);
    } else {
      alProps.add(new ConnectionProperty(name, defValue, bReq, desc, (values.length == 1) ? 
            
            null : 
            
            values));
    } 
    // Default is a single asterisk. Its description mentions commas, but only the choice string is
    // split, so commas in a caller value do not create choices.
    name = "SSLClientCertSubject";
    defValue = props.getProperty("sslclientcertsubject", "*")
      .toString();
    desc = "Specifes the subject of the TLS/SSL client certificate to locate it in the certificate store.  Use a comma-separated list of distinguished name fields, such as CN=www.server.com, C=US. The wildcard * selects the first certificate in the store.";
    values = ""
      .split(",");
    bReq = false;
    key = name.toLowerCase();
    if (existingProperties.containsKey(key)) {
      ConnectionProperty cp = existingProperties.get(key);
      cp.description = desc;
      cp.name = name;
      cp.required = bReq;
      cp.choices = (values.length == 1) ? 
        null : 
        values;
      alProps.add(cp);
    } else {
      alProps.add(new ConnectionProperty(name, defValue, bReq, desc, (values.length == 1) ? 
            
            null : 
            
            values));
    } 
    // Four choices, NONE, TUNNEL, SOCKS4 and SOCKS5, default NONE.
    name = "FirewallType";
    defValue = props.getProperty("firewalltype", "NONE")
      .toString();
    desc = "Specifies the protocol the provider uses to tunnel traffic through a proxy-based firewall.";
    values = "NONE,TUNNEL,SOCKS4,SOCKS5"
      .split(",");
    bReq = false;
    key = name.toLowerCase();
    if (existingProperties.containsKey(key)) {
      ConnectionProperty cp = existingProperties.get(key);
      cp.description = desc;
      cp.name = name;
      cp.required = bReq;
      cp.choices = (values.length == 1) ? 
        null : 
        values;
      alProps.add(cp);
    } else {
      alProps.add(new ConnectionProperty(name, defValue, bReq, desc, (values.length == 1) ? 
            
            null : 
            
            values));
    } 
    // Optional, empty default, no choices.
    name = "FirewallServer";
    defValue = props.getProperty("firewallserver", "")
      .toString();
    desc = "Identifies the IP address, DNS name, or host name of a proxy used to traverse a firewall and relay user queries to network resources.";
    values = ""
      .split(",");
    bReq = false;
    key = name.toLowerCase();
    if (existingProperties.containsKey(key)) {
      ConnectionProperty cp = existingProperties.get(key);
      cp.description = desc;
      cp.name = name;
      cp.required = bReq;
      cp.choices = (values.length == 1) ? 
        null : 
        values;
      alProps.add(cp);
    } else {
      alProps.add(new ConnectionProperty(name, defValue, bReq, desc, (values.length == 1) ? 
            
            null : 
            
            values));
    } 
    // Default is the text 0, kept as a string like every numeric default here.
    name = "FirewallPort";
    defValue = props.getProperty("firewallport", "0")
      .toString();
    desc = "Specifies the TCP port to be used for a proxy-based firewall.";
    values = ""
      .split(",");
    bReq = false;
    key = name.toLowerCase();
    if (existingProperties.containsKey(key)) {
      ConnectionProperty cp = existingProperties.get(key);
      cp.description = desc;
      cp.name = name;
      cp.required = bReq;
      cp.choices = (values.length == 1) ? 
        null : 
        values;
      alProps.add(cp);
    } else {
      alProps.add(new ConnectionProperty(name, defValue, bReq, desc, (values.length == 1) ? 
            
            null : 
            
            values));
    } 
    // Optional, empty default, no choices.
    name = "FirewallUser";
    defValue = props.getProperty("firewalluser", "").toString();
    desc = "Identifies the user ID of the account authenticating to a proxy-based firewall.";
    values = ""
      .split(",");
    bReq = false;
    key = name.toLowerCase();
    if (existingProperties.containsKey(key)) {
      ConnectionProperty cp = existingProperties.get(key);
      cp.description = desc;
      cp.name = name;
      cp.required = bReq;
      cp.choices = (values.length == 1) ? 
        null : 
        values;
      alProps.add(cp);
    } else {
      alProps.add(new ConnectionProperty(name, defValue, bReq, desc, (values.length == 1) ? 
            
            null : 
            
            values));
    } 
    // Optional, empty default, no choices.
    name = "FirewallPassword";
    defValue = props.getProperty("firewallpassword", "")
      .toString();
    desc = "Specifies the password of the user account authenticating to a proxy-based firewall.";
    values = ""
      .split(",");
    bReq = false;
    key = name.toLowerCase();
    if (existingProperties.containsKey(key)) {
      ConnectionProperty cp = existingProperties.get(key);
      cp.description = desc;
      cp.name = name;
      cp.required = bReq;
      cp.choices = (values.length == 1) ? 
        null : 
        values;
      alProps.add(cp);
    } else {
      alProps.add(new ConnectionProperty(name, defValue, bReq, desc, (values.length == 1) ? 
            
            null : 
            
            values));
    } 
    // Default is the text False. With no choice list it is offered as free text, not as a boolean
    // pick list.
    name = "ProxyAutoDetect";
    defValue = props.getProperty("proxyautodetect", "False")
      .toString();
    desc = "Specifies whether the provider checks your system proxy settings for existing proxy server configurations, rather than using a manually specified proxy server.";
    values = ""
      .split(",");
    bReq = false;
    key = name.toLowerCase();
    if (existingProperties.containsKey(key)) {
      ConnectionProperty cp = existingProperties.get(key);
      cp.description = desc;
      cp.name = name;
      cp.required = bReq;
      cp.choices = (values.length == 1) ? 
        null : 
        values;
      alProps.add(cp);
    } else {
      alProps.add(new ConnectionProperty(name, defValue, bReq, desc, (values.length == 1) ? 
            
            null : 
            
            values));
    } 
    // Optional, empty default, no choices.
    name = "ProxyServer";
    defValue = props.getProperty("proxyserver", "")
      .toString();
    desc = "Identifies the hostname or IP address of the proxy server through which you want to route HTTP traffic.";
    values = ""
      .split(",");
    bReq = false;
    key = name.toLowerCase();
    if (existingProperties.containsKey(key)) {
      ConnectionProperty cp = existingProperties.get(key);
      cp.description = desc;
      cp.name = name;
      cp.required = bReq;
      cp.choices = (values.length == 1) ? 
        null : 
        values;
      alProps.add(cp);
    } else {
      alProps.add(new ConnectionProperty(name, defValue, bReq, desc, (values.length == 1) ? 
            
            null : 
            
            values));
    } 
    // Default is the text 80; a caller value is passed through without checking that it is a
    // number.
    name = "ProxyPort";
    defValue = props.getProperty("proxyport", "80")
      .toString();
    desc = "Identifies the TCP port on your specified proxy server that has been reserved for routing HTTP traffic to and from the client.";
    values = ""
      .split(",");
    bReq = false;
    key = name.toLowerCase();
    if (existingProperties.containsKey(key)) {
      ConnectionProperty cp = existingProperties.get(key);
      cp.description = desc;
      cp.name = name;
      cp.required = bReq;
      cp.choices = (values.length == 1) ? 
        null : 
        values;
      alProps.add(cp);
    } else {
      alProps.add(new ConnectionProperty(name, defValue, bReq, desc, (values.length == 1) ? 
            
            null : 
            
            values));
    } 
    // Five choices, BASIC, DIGEST, NONE, NEGOTIATE and NTLM, default BASIC.
    name = "ProxyAuthScheme";
    defValue = props.getProperty("proxyauthscheme", "BASIC")
      .toString();
    desc = "Specifies the authentication method the provider uses when authenticating to the proxy server specified in the ProxyServer connection property.";
    values = "BASIC,DIGEST,NONE,NEGOTIATE,NTLM"
      .split(",");
    bReq = false;
    key = name.toLowerCase();
    if (existingProperties.containsKey(key)) {
      ConnectionProperty cp = existingProperties.get(key);
      cp.description = desc;
      cp.name = name;
      cp.required = bReq;
      cp.choices = (values.length == 1) ? 
        null : 
        values;
      alProps.add(cp);
    } else {
      alProps.add(new ConnectionProperty(name, defValue, bReq, desc, (values.length == 1) ? 
            
            null : 
            
            values));
    } 
    // Optional, empty default, no choices.
    name = "ProxyUser";
    defValue = props.getProperty("proxyuser", "").toString();
    desc = "Provides the username of a user account registered with the proxy server specified in the ProxyServer connection property.";
    values = ""
      .split(",");
    bReq = false;
    key = name.toLowerCase();
    if (existingProperties.containsKey(key)) {
      ConnectionProperty cp = existingProperties.get(key);
      cp.description = desc;
      cp.name = name;
      cp.required = bReq;
      cp.choices = (values.length == 1) ? 
        null : 
        values;
      alProps.add(cp);
    } else {
      alProps.add(new ConnectionProperty(name, defValue, bReq, desc, (values.length == 1) ? 
            
            null : 
            
            values));
    } 
    // Optional, empty default, no choices.
    name = "ProxyPassword";
    defValue = props.getProperty("proxypassword", "")
      .toString();
    desc = "Specifies the password of the user specified in the ProxyUser connection property.";
    values = ""
      .split(",");
    bReq = false;
    key = name.toLowerCase();
    if (existingProperties.containsKey(key)) {
      ConnectionProperty cp = existingProperties.get(key);
      cp.description = desc;
      cp.name = name;
      cp.required = bReq;
      cp.choices = (values.length == 1) ? 
        null : 
        values;
      alProps.add(cp);
    } else {
      alProps.add(new ConnectionProperty(name, defValue, bReq, desc, (values.length == 1) ? 
            
            null : 
            
            values));
    } 
    // Four choices, AUTO, ALWAYS, NEVER and TUNNEL, default AUTO.
    name = "ProxySSLType";
    defValue = props.getProperty("proxyssltype", "AUTO")
      .toString();
    desc = "Specifies the SSL type to use when connecting to the proxy server specified in the ProxyServer connection property.";
    values = "AUTO,ALWAYS,NEVER,TUNNEL"
      .split(",");
    bReq = false;
    key = name.toLowerCase();
    if (existingProperties.containsKey(key)) {
      ConnectionProperty cp = existingProperties.get(key);
      cp.description = desc;
      cp.name = name;
      cp.required = bReq;
      cp.choices = (values.length == 1) ? 
        null : 
        values;
      alProps.add(cp);
    } else {
      alProps.add(new ConnectionProperty(name, defValue, bReq, desc, (values.length == 1) ? 
            
            null : 
            
            values));
    } 
    // Optional with an empty default; a semicolon list from the caller is kept as one string,
    // since only the choice string is split on commas.
    name = "ProxyExceptions";
    defValue = props.getProperty("proxyexceptions", "").toString();
    desc = "Specifies a semicolon-separated list of destination hostnames or IPs that are exempt from connecting through the proxy server set in the ProxyServer connection property.";
    values = ""
      .split(",");
    bReq = false;
    key = name.toLowerCase();
    if (existingProperties.containsKey(key)) {
      ConnectionProperty cp = existingProperties.get(key);
      cp.description = desc;
      cp.name = name;
      cp.required = bReq;
      cp.choices = (values.length == 1) ? 
        null : 
        values;
      alProps.add(cp);
    } else {
      alProps.add(new ConnectionProperty(name, defValue, bReq, desc, (values.length == 1) ? 
            
            null : 
            
            values));
    } 
    // Reported as Logfile, and read from the caller only under logfile, which is also the name
    // connect accepts.
    name = "Logfile";
    defValue = props.getProperty("logfile", "").toString();
    desc = "Specifies the file path to the log file where the provider records its activities, such as authentication, query execution, and connection details.";
    values = ""
      .split(",");
    bReq = false;
    key = name.toLowerCase();
    if (existingProperties.containsKey(key)) {
      ConnectionProperty cp = existingProperties.get(key);
      cp.description = desc;
      cp.name = name;
      cp.required = bReq;
      cp.choices = (values.length == 1) ? 
        null : 
        values;
      alProps.add(cp);
    } else {
      alProps.add(new ConnectionProperty(name, defValue, bReq, desc, (values.length == 1) ? 
            
            null : 
            
            values));
    } 
    // Default is the text 1. No range is enforced here, whatever the description says about
    // accepted values.
    name = "Verbosity";
    defValue = props.getProperty("verbosity", "1").toString();
    desc = "Specifies the verbosity level of the log file, which controls the amount of detail logged. Supported values range from 1 to 5.";
    values = ""
      .split(",");
    bReq = false;
    key = name.toLowerCase();
    if (existingProperties.containsKey(key)) {
      ConnectionProperty cp = existingProperties.get(key);
      cp.description = desc;
      cp.name = name;
      cp.required = bReq;
      cp.choices = (values.length == 1) ? 
        null : 
        values;
      alProps.add(cp);
    } else {
      alProps.add(new ConnectionProperty(name, defValue, bReq, desc, (values.length == 1) ? 
            
            null : 
            
            values));
    } 
    // Optional, empty default, no choices.
    name = "LogModules";
    defValue = props.getProperty("logmodules", "").toString();
    desc = "Specifies the core modules to include in the log file. Use a semicolon-separated list of module names. By default, all modules are logged.";
    values = ""
      .split(",");
    bReq = false;
    key = name.toLowerCase();
    if (existingProperties.containsKey(key)) {
      ConnectionProperty cp = existingProperties.get(key);
      cp.description = desc;
      cp.name = name;
      cp.required = bReq;
      cp.choices = (values.length == 1) ? 
        null : 
        values;
      alProps.add(cp);
    } else {
      alProps.add(new ConnectionProperty(name, defValue, bReq, desc, (values.length == 1) ? 
            
            null : 
            
            values));
    } 
    // Default is the text 100MB, kept exactly as written, with no unit parsing.
    name = "MaxLogFileSize";
    defValue = props.getProperty("maxlogfilesize", "100MB")
      .toString();
    desc = "Specifies the maximum size of a single log file in bytes. For example, '10 MB'. When the file reaches the limit, the provider creates a new log file with the date and time appended to the name.";
    values = ""
      .split(",");
    bReq = false;
    key = name.toLowerCase();
    if (existingProperties.containsKey(key)) {
      ConnectionProperty cp = existingProperties.get(key);
      cp.description = desc;
      cp.name = name;
      cp.required = bReq;
      cp.choices = (values.length == 1) ? 
        null : 
        values;
      alProps.add(cp);
    } else {
      alProps.add(new ConnectionProperty(name, defValue, bReq, desc, (values.length == 1) ? 
            
            null : 
            
            values));
    } 
    // Default is the text -1, with no parsing or range check.
    name = "MaxLogFileCount";
    defValue = props.getProperty("maxlogfilecount", "-1")
      .toString();
    desc = "Specifies the maximum number of log files the provider retains. When the limit is reached, the oldest log file is deleted to make space for a new one.";
    values = ""
      .split(",");
    bReq = false;
    key = name.toLowerCase();
    if (existingProperties.containsKey(key)) {
      ConnectionProperty cp = existingProperties.get(key);
      cp.description = desc;
      cp.name = name;
      cp.required = bReq;
      cp.choices = (values.length == 1) ? 
        null : 
        values;
      alProps.add(cp);
    } else {
      alProps.add(new ConnectionProperty(name, defValue, bReq, desc, (values.length == 1) ? 
            
            null : 
            
            values));
    } 
    // Default is a schema directory path rooted at the unexpanded %APPDATA% variable.
    name = "Location";
    defValue = props.getProperty("location", "%APPDATA%\\ExampleVendor\\Kintone Data Provider\\Schema").toString();
    desc = "Specifies the location of a directory containing schema files that define tables, views, and stored procedures. Depending on your service's requirements, this may be expressed as either an absolute path or a relative path.";
    values = ""
      .split(",");
    bReq = false;
    key = name.toLowerCase();
    if (existingProperties.containsKey(key)) {
      ConnectionProperty cp = existingProperties.get(key);
      cp.description = desc;
      cp.name = name;
      cp.required = bReq;
      cp.choices = (values.length == 1) ? 
        null : 
        values;
      alProps.add(cp);
    } else {
      alProps.add(new ConnectionProperty(name, defValue, bReq, desc, (values.length == 1) ? 
            
            null : 
            
            values));
    } 
    // Optional, empty default. A comma list from the caller stays one value, because commas split
    // only the choice string.
    name = "BrowsableSchemas";
    defValue = props.getProperty("browsableschemas", "")
      .toString();
    desc = "Optional setting that restricts the schemas reported to a subset of all available schemas. For example, BrowsableSchemas=SchemaA,SchemaB,SchemaC .";
    values = ""
      .split(",");
    bReq = false;
    key = name.toLowerCase();
    if (existingProperties.containsKey(key)) {
      ConnectionProperty cp = existingProperties.get(key);
      cp.description = desc;
      cp.name = name;
      cp.required = bReq;
      cp.choices = (values.length == 1) ? 
        null : 
        values;
      alProps.add(cp);
    } else {
      alProps.add(new ConnectionProperty(name, defValue, bReq, desc, (values.length == 1) ? 
            
            null : 
            
            values));
    } 
    // Same handling as BrowsableSchemas: optional, empty default, and a comma list is kept as one
    // value.
    name = "Tables";
    defValue = props.getProperty("tables", "").toString();
    desc = "Optional setting that restricts the tables reported to a subset of all available tables. For example, Tables=TableA,TableB,TableC .";
    values = ""
      .split(",");
    bReq = false;
    key = name.toLowerCase();
    if (existingProperties.containsKey(key)) {
      ConnectionProperty cp = existingProperties.get(key);
      cp.description = desc;
      cp.name = name;
      cp.required = bReq;
      cp.choices = (values.length == 1) ? 
        null : 
        values;
      alProps.add(cp);
    } else {
      alProps.add(new ConnectionProperty(name, defValue, bReq, desc, (values.length == 1) ? 
            
            null : 
            
            values));
    } 
    // Optional, empty default, no choices.
    name = "Views";
    defValue = props.getProperty("views", "").toString();
    desc = "Optional setting that restricts the views reported to a subset of the available tables. For example, Views=ViewA,ViewB,ViewC .";
    values = ""
      .split(",");
    bReq = false;
    key = name.toLowerCase();
    if (existingProperties.containsKey(key)) {
      ConnectionProperty cp = existingProperties.get(key);
      cp.description = desc;
      cp.name = name;
      cp.required = bReq;
      cp.choices = (values.length == 1) ? 
        null : 
        values;
      alProps.add(cp);
    } else {
      alProps.add(new ConnectionProperty(name, defValue, bReq, desc, (values.length == 1) ? 
            
            null : 
            
            values));
    } 
    // Default is the text False, offered as free text with no pick list.
    name = "AutoCache";
    defValue = props.getProperty("autocache", "False")
      .toString();
    desc = "Specifies whether the content of tables targeted by SELECT queries is automatically cached to the specified cache database.";
    values = ""
      .split(",");
    bReq = false;
    key = name.toLowerCase();
    if (existingProperties.containsKey(key)) {
      ConnectionProperty cp = existingProperties.get(key);
      cp.description = desc;
      cp.name = name;
      cp.required = bReq;
      cp.choices = (values.length == 1) ? 
        null : 
        values;
      alProps.add(cp);
    } else {
      alProps.add(new ConnectionProperty(name, defValue, bReq, desc, (values.length == 1) ? 
            
            null : 
            
            values));
    } 
    // Optional, empty default, no choices.
    name = "CacheDriver";
    defValue = props.getProperty("cachedriver", "").toString();
    desc = "The driver class of a JDBC driver. The specified driver is used to connect to the target database for all caching operations.";
    values = ""
      .split(",");
    bReq = false;
    key = name.toLowerCase();
    if (existingProperties.containsKey(key)) {
      ConnectionProperty cp = existingProperties.get(key);
      cp.description = desc;
      cp.name = name;
      cp.required = bReq;
      cp.choices = (values.length == 1) ? 
        null : 
        values;
      alProps.add(cp);
    } else {
      alProps.add(new ConnectionProperty(name, defValue, bReq, desc, (values.length == 1) ? 
            
            null : 
            
            values));
    } 
    // Optional, empty default, no choices.
    name = "CacheConnection";
    defValue = props.getProperty("cacheconnection", "")
      .toString();
    desc = "Specifies the connection string for the specified cache database.";
    values = ""
      .split(",");
    bReq = false;
    key = name.toLowerCase();
    if (existingProperties.containsKey(key)) {
      ConnectionProperty cp = existingProperties.get(key);
      cp.description = desc;
      cp.name = name;
      cp.required = bReq;
      cp.choices = (values.length == 1) ? 
        null : 
        values;
      alProps.add(cp);
    } else {
      alProps.add(new ConnectionProperty(name, defValue, bReq, desc, (values.length == 1) ? 
            
            null : 
            
            values));
    } 
    // Default is a directory path rooted at the unexpanded %APPDATA% variable, the same base as
    // Location without the Schema folder.
    name = "CacheLocation";
    defValue = props.getProperty("cachelocation", "%APPDATA%\\ExampleVendor\\Kintone Data Provider").toString();
    desc = "Specifies the path to the cache when caching to a file.";
    values = ""
      .split(",");
    bReq = false;
    key = name.toLowerCase();
    if (existingProperties.containsKey(key)) {
      ConnectionProperty cp = existingProperties.get(key);
      cp.description = desc;
      cp.name = name;
      cp.required = bReq;
      cp.choices = (values.length == 1) ? 
        null : 
        values;
      alProps.add(cp);
    } else {
      alProps.add(new ConnectionProperty(name, defValue, bReq, desc, (values.length == 1) ? 
            
            null : 
            
            values));
    } 
    // Default is the text 600. The dependency on AutoCache is only described, not checked.
    name = "CacheTolerance";
    defValue = props.getProperty("cachetolerance", "600")
      .toString();
    desc = "Notes the tolerance, in seconds, for stale data in the specified cache database. Requires AutoCache to be set to True.";
    values = ""
      .split(",");
    bReq = false;
    key = name.toLowerCase();
    if (existingProperties.containsKey(key)) {
      ConnectionProperty cp = existingProperties.get(key);
      cp.description = desc;
      cp.name = name;
      cp.required = bReq;
      cp.choices = (values.length == 1) ? 
        null : 
        values;
      alProps.add(cp);
    } else {
      alProps.add(new ConnectionProperty(name, defValue, bReq, desc, (values.length == 1) ? 
            
            null : 
            
            values));
    } 
    // Default is the text False, with no pick list.
    name = "Offline";
    defValue = props.getProperty("offline", "False").toString();
    desc = "Gets the data from the specified cache database instead of live Kintone data.";
    values = ""
      .split(",");
    bReq = false;
    key = name.toLowerCase();
    if (existingProperties.containsKey(key)) {
      ConnectionProperty cp = existingProperties.get(key);
      cp.description = desc;
      cp.name = name;
      cp.required = bReq;
      cp.choices = (values.length == 1) ? 
        null : 
        values;
      alProps.add(cp);
    } else {
      alProps.add(new ConnectionProperty(name, defValue, bReq, desc, (values.length == 1) ? 
            
            null : 
            
            values));
    } 
    // Default is the text False, with no pick list.
    name = "CacheMetadata";
    defValue = props.getProperty("cachemetadata", "False")
      .toString();
    desc = "Determines whether the provider caches table metadata to a file-based cache database.";
    values = ""
      .split(",");
    bReq = false;
    key = name.toLowerCase();
    if (existingProperties.containsKey(key)) {
      ConnectionProperty cp = existingProperties.get(key);
      cp.description = desc;
      cp.name = name;
      cp.required = bReq;
      cp.choices = (values.length == 1) ? 
        null : 
        values;
      alProps.add(cp);
    } else {
      alProps.add(new ConnectionProperty(name, defValue, bReq, desc, (values.length == 1) ? 
            
            null : 
            
            values));
    } 
    // Default is lowercase false, unlike the capitalized False of the cache entries; the text is
    // reported exactly as given.
    name = "AllowSpecialCharacters";
    defValue = props.getProperty("allowspecialcharacters", "false").toString();
    desc = "Determines whether or not to allow special characters. If true special characters will not be replaced.";
    values = ""
      .split(",");
    bReq = false;
    key = name.toLowerCase();
    if (existingProperties.containsKey(key)) {
      ConnectionProperty cp = existingProperties.get(key);
      cp.description = desc;
      cp.name = name;
      cp.required = bReq;
      cp.choices = (values.length == 1) ? 
        null : 
        values;
      alProps.add(cp);
    } else {
      alProps.add(new ConnectionProperty(name, defValue, bReq, desc, (values.length == 1) ? 
            
            null : 
            
            values));
    } 
    // Default is the text 0, with no parsing or range check.
    name = "BatchSize";
    defValue = props.getProperty("batchsize", "0").toString();
    desc = "Specifies the maximum number of rows included in each batch submitted during batch operations.";
    values = ""
      .split(",");
    bReq = false;
    key = name.toLowerCase();
    if (existingProperties.containsKey(key)) {
      ConnectionProperty cp = existingProperties.get(key);
      cp.description = desc;
      cp.name = name;
      cp.required = bReq;
      cp.choices = (values.length == 1) ? 
        null : 
        values;
      alProps.add(cp);
    } else {
      alProps.add(new ConnectionProperty(name, defValue, bReq, desc, (values.length == 1) ? 
            
            null : 
            
            values));
    } 
    // Required with a default of a single asterisk, so a required flag and a non-empty value
    // appear together even when neither the caller nor the file sets it.
    name = "CheckForSubtablesIn";
    defValue = props.getProperty("checkforsubtablesin", "*")
      .toString();
    desc = "A comma-separated list of Kintone apps to retrieve subtables from.";
    values = ""
      .split(",");
    bReq = true;
    key = name.toLowerCase();
    if (existingProperties.containsKey(key)) {
      ConnectionProperty cp = existingProperties.get(key);
      cp.description = desc;
      cp.name = name;
      cp.required = bReq;
      cp.choices = (values.length == 1) ? 
        null : 
        values;
      alProps.add(cp);
    } else {
      alProps.add(new ConnectionProperty(name, defValue, bReq, desc, (values.length == 1) ? 
            
            null : 
            
            values));
    } 
    // Default is the text 0, with no parsing or range check.
    name = "ConnectionLifeTime";
    defValue = props.getProperty("connectionlifetime", "0").toString();
    desc = "Specifies the maximum lifetime of a connection in seconds. When the specified time elapses, the provider closes the connection.";
    values = ""
      .split(",");
    bReq = false;
    key = name.toLowerCase();
    if (existingProperties.containsKey(key)) {
      ConnectionProperty cp = existingProperties.get(key);
      cp.description = desc;
      cp.name = name;
      cp.required = bReq;
      cp.choices = (values.length == 1) ? 
        null : 
        values;
      alProps.add(cp);
    } else {
      alProps.add(new ConnectionProperty(name, defValue, bReq, desc, (values.length == 1) ? 
            
            null : 
            
            values));
    } 
    // Default is the text False, with no pick list.
    name = "ConnectOnOpen";
    defValue = props.getProperty("connectonopen", "False").toString();
    desc = "Specifies whether the provider establishes a connection to Kintone immediately upon opening the connection. Set ConnectOnOpen to True if immediate connectivity verification is necessary.";
    values = ""
      .split(",");
    bReq = false;
    key = name.toLowerCase();
    if (existingProperties.containsKey(key)) {
      ConnectionProperty cp = existingProperties.get(key);
      cp.description = desc;
      cp.name = name;
      cp.required = bReq;
      cp.choices = (values.length == 1) ? 
        null : 
        values;
      alProps.add(cp);
    } else {
      alProps.add(new ConnectionProperty(name, defValue, bReq, desc, (values.length == 1) ? 
            
            null : 
            
            values));
    } 
    // Optional, empty default, no choices.
    name = "GuestSpaceId";
    defValue = props.getProperty("guestspaceid", "").toString();
    desc = "Restrict query results to a guest space.";
    values = ""
      .split(",");
    bReq = false;
    key = name.toLowerCase();
    if (existingProperties.containsKey(key)) {
      ConnectionProperty cp = existingProperties.get(key);
      cp.description = desc;
      cp.name = name;
      cp.required = bReq;
      cp.choices = (values.length == 1) ? 
        null : 
        values;
      alProps.add(cp);
    } else {
      alProps.add(new ConnectionProperty(name, defValue, bReq, desc, (values.length == 1) ? 
            
            null : 
            
            values));
    } 
    // Default is the text -1, with no parsing or range check.
    name = "MaxRows";
    defValue = props.getProperty("maxrows", "-1").toString();
    desc = "Specifies the maximum number of rows returned for queries that do not include either aggregation or GROUP BY.";
    values = ""
      .split(",");
    bReq = false;
    key = name.toLowerCase();
    if (existingProperties.containsKey(key)) {
      ConnectionProperty cp = existingProperties.get(key);
      cp.description = desc;
      cp.name = name;
      cp.required = bReq;
      cp.choices = (values.length == 1) ? 
        null : 
        values;
      alProps.add(cp);
    } else {
      alProps.add(new ConnectionProperty(name, defValue, bReq, desc, (values.length == 1) ? 
            
            null : 
            
            values));
    } 
    // Default is lowercase false, with no pick list.
    name = "NumberMapToDouble";
    defValue = props.getProperty("numbermaptodouble", "false")
      .toString();
    desc = "Determines whether or not to change the datatype of number fields from decimal to double.";
    values = ""
      .split(",");
    bReq = false;
    key = name.toLowerCase();
    if (existingProperties.containsKey(key)) {
      ConnectionProperty cp = existingProperties.get(key);
      cp.description = desc;
      cp.name = name;
      cp.required = bReq;
      cp.choices = (values.length == 1) ? 
        null : 
        values;
      alProps.add(cp);
    } else {
      alProps.add(new ConnectionProperty(name, defValue, bReq, desc, (values.length == 1) ? 
            
            null : 
            
            values));
    } 
    // Optional, empty default, no choices; caller text is echoed as given.
    name = "Other";
    defValue = props.getProperty("other", "").toString();
    desc = "Specifies advanced connection properties for specialized scenarios. Use this property only under the guidance of our Support team to address specific issues.";
    values = ""
      .split(",");
    bReq = false;
    key = name.toLowerCase();
    if (existingProperties.containsKey(key)) {
      ConnectionProperty cp = existingProperties.get(key);
      cp.description = desc;
      cp.name = name;
      cp.required = bReq;
      cp.choices = (values.length == 1) ? 
        null : 
        values;
      alProps.add(cp);
    } else {
      alProps.add(new ConnectionProperty(name, defValue, bReq, desc, (values.length == 1) ? 
            
            null : 
            
            values));
    } 
    // Reported with the spelling Pagesize and looked up as pagesize, the name connect also
    // accepts; the default is the text 500.
    name = "Pagesize";
    defValue = props.getProperty("pagesize", "500").toString();
    desc = "Specifies the maximum number of records per page the provider returns when requesting data from Kintone.";
    values = ""
      .split(",");
    bReq = false;
    key = name.toLowerCase();
    if (existingProperties.containsKey(key)) {
      ConnectionProperty cp = existingProperties.get(key);
      cp.description = desc;
      cp.name = name;
      cp.required = bReq;
      cp.choices = (values.length == 1) ? 
        null : 
        values;
      alProps.add(cp);
    } else {
      alProps.add(new ConnectionProperty(name, defValue, bReq, desc, (values.length == 1) ? 
            
            null : 
            
            values));
    } 
    // Default is the text 60; the link to UseConnectionPooling is only described, not checked.
    name = "PoolIdleTimeout";
    defValue = props.getProperty("poolidletimeout", "60").toString();
    desc = "Specifies the maximum idle time, in seconds, that a connection can remain in the pool before being closed.  Requires UseConnectionPooling=True.";
    values = ""
      .split(",");
    bReq = false;
    key = name.toLowerCase();
    if (existingProperties.containsKey(key)) {
      ConnectionProperty cp = existingProperties.get(key);
      cp.description = desc;
      cp.name = name;
      cp.required = bReq;
      cp.choices = (values.length == 1) ? 
        null : 
        values;
      alProps.add(cp);
    } else {
      alProps.add(new ConnectionProperty(name, defValue, bReq, desc, (values.length == 1) ? 
            
            null : 
            
            values));
    } 
    // Default is the text 100. No check against PoolMinSize is made here.
    name = "PoolMaxSize";
    defValue = props.getProperty("poolmaxsize", "100").toString();
    desc = "Specifies the maximum number of connections allowed in the connection pool.";
    values = ""
      .split(",");
    bReq = false;
    key = name.toLowerCase();
    if (existingProperties.containsKey(key)) {
      ConnectionProperty cp = existingProperties.get(key);
      cp.description = desc;
      cp.name = name;
      cp.required = bReq;
      cp.choices = (values.length == 1) ? 
        null : 
        values;
      alProps.add(cp);
    } else {
      alProps.add(new ConnectionProperty(name, defValue, bReq, desc, (values.length == 1) ? 
            
            null : 
            
            values));
    } 
    // Default is the text 1, with no parsing or range check.
    name = "PoolMinSize";
    defValue = props.getProperty("poolminsize", "1").toString();
    desc = "Specifies the minimum number of connections to be maintained in the connection pool at all times.";
    values = ""
      .split(",");
    bReq = false;
    key = name.toLowerCase();
    if (existingProperties.containsKey(key)) {
      ConnectionProperty cp = existingProperties.get(key);
      cp.description = desc;
      cp.name = name;
      cp.required = bReq;
      cp.choices = (values.length == 1) ? 
        null : 
        values;
      alProps.add(cp);
    } else {
      alProps.add(new ConnectionProperty(name, defValue, bReq, desc, (values.length == 1) ? 
            
            null : 
            
            values));
    } 
    // Default is the text 60, with no parsing or range check.
    name = "PoolWaitTime";
    defValue = props.getProperty("poolwaittime", "60").toString();
    desc = "Specifies the maximum number of seconds a connection request waits for an available connection in the pool. If the wait exceeds this time, an error is returned.";
    values = ""
      .split(",");
    bReq = false;
    key = name.toLowerCase();
    if (existingProperties.containsKey(key)) {
      ConnectionProperty cp = existingProperties.get(key);
      cp.description = desc;
      cp.name = name;
      cp.required = bReq;
      cp.choices = (values.length == 1) ? 
        null : 
        values;
      alProps.add(cp);
    } else {
      alProps.add(new ConnectionProperty(name, defValue, bReq, desc, (values.length == 1) ? 
            
            null : 
            
            values));
    } 
    // Optional, empty default; the caller's semicolon and equals text is kept as one string.
    name = "PseudoColumns";
    defValue = props.getProperty("pseudocolumns", "").toString();
    desc = "Specifies the pseudocolumns to expose as table columns, expressed as a string in the format 'TableName=ColumnName;TableName=ColumnName'.";
    values = ""
      .split(",");
    bReq = false;
    key = name.toLowerCase();
    if (existingProperties.containsKey(key)) {
      ConnectionProperty cp = existingProperties.get(key);
      cp.description = desc;
      cp.name = name;
      cp.required = bReq;
      cp.choices = (values.length == 1) ? 
        null : 
        values;
      alProps.add(cp);
    } else {
      alProps.add(new ConnectionProperty(name, defValue, bReq, desc, (values.length == 1) ? 
            
            null : 
            
            values));
    } 
    // Reported as Readonly with lowercase false as the default.
    name = "Readonly";
    defValue = props.getProperty("readonly", "false").toString();
    desc = "Toggles read-only access to Kintone from the provider.";
    values = ""
      .split(",");
    bReq = false;
    key = name.toLowerCase();
    if (existingProperties.containsKey(key)) {
      ConnectionProperty cp = existingProperties.get(key);
      cp.description = desc;
      cp.name = name;
      cp.required = bReq;
      cp.choices = (values.length == 1) ? 
        null : 
        values;
      alProps.add(cp);
    } else {
      alProps.add(new ConnectionProperty(name, defValue, bReq, desc, (values.length == 1) ? 
            
            null : 
            
            values));
    } 
    // Takes only the caller's rtk or the file value. Unlike connect, it never falls back to the
    // static runtimeKey, so a key set there does not show up here.
    name = "RTK";
    defValue = props.getProperty("rtk", "").toString();
    desc = "Specifies the runtime key for licensing the provider. If unset or invalid, the provider defaults to the standard licensing method. This property is only required in environments where the standard licensing method is unsupported or requires a runtime key.";
    values = ""
      .split(",");
    bReq = false;
    key = name.toLowerCase();
    if (existingProperties.containsKey(key)) {
      ConnectionProperty cp = existingProperties.get(key);
      cp.description = desc;
      cp.name = name;
      cp.required = bReq;
      cp.choices = (values.length == 1) ? 
        null : 
        values;
      alProps.add(cp);
    } else {
      alProps.add(new ConnectionProperty(name, defValue, bReq, desc, (values.length == 1) ? 
            
            null : 
            
            values));
    } 
    // Default is lowercase false, with no pick list.
    name = "SubtableIdAsLong";
    defValue = props.getProperty("subtableidaslong", "false").toString();
    desc = "Specifies whether the Id column in subtables should use the Long data type.";
    values = ""
      .split(",");
    bReq = false;
    key = name.toLowerCase();
    if (existingProperties.containsKey(key)) {
      ConnectionProperty cp = existingProperties.get(key);
      cp.description = desc;
      cp.name = name;
      cp.required = bReq;
      cp.choices = (values.length == 1) ? 
        null : 
        values;
      alProps.add(cp);
    } else {
      alProps.add(new ConnectionProperty(name, defValue, bReq, desc, (values.length == 1) ? 
            
            null : 
            
            values));
    } 
    // Required, with a one-character underscore default. connect strips underscores from keys
    // only, never from values, so this default survives as given.
    name = "SubtableSeparatorCharacter";
    defValue = props.getProperty("subtableseparatorcharacter", "_").toString();
    desc = "The character used for dividing tables from subtables in the format tablename + char + subtable.";
    values = ""
      .split(",");
    bReq = true;
    key = name.toLowerCase();
    if (existingProperties.containsKey(key)) {
      ConnectionProperty cp = existingProperties.get(key);
      cp.description = desc;
      cp.name = name;
      cp.required = bReq;
      cp.choices = (values.length == 1) ? 
        null : 
        values;
      alProps.add(cp);
    } else {
      alProps.add(new ConnectionProperty(name, defValue, bReq, desc, (values.length == 1) ? 
            
            null : 
            
            values));
    } 
    // Two choices, AppName and AppId, default AppName.
    name = "TableNameMode";
    defValue = props.getProperty("tablenamemode", "AppName")
      .toString();
    desc = "The dynamic table identifier for each AppId.";
    values = "AppName,AppId"
      .split(",");
    bReq = false;
    key = name.toLowerCase();
    if (existingProperties.containsKey(key)) {
      ConnectionProperty cp = existingProperties.get(key);
      cp.description = desc;
      cp.name = name;
      cp.required = bReq;
      cp.choices = (values.length == 1) ? 
        null : 
        values;
      alProps.add(cp);
    } else {
      alProps.add(new ConnectionProperty(name, defValue, bReq, desc, (values.length == 1) ? 
            
            null : 
            
            values));
    } 
    // Default is the text 60, with no parsing or range check.
    name = "Timeout";
    defValue = props.getProperty("timeout", "60").toString();
    desc = "Specifies the maximum time, in seconds, that the provider waits for a server response before throwing a timeout error.";
    values = ""
      .split(",");
    bReq = false;
    key = name.toLowerCase();
    if (existingProperties.containsKey(key)) {
      ConnectionProperty cp = existingProperties.get(key);
      cp.description = desc;
      cp.name = name;
      cp.required = bReq;
      cp.choices = (values.length == 1) ? 
        null : 
        values;
      alProps.add(cp);
    } else {
      alProps.add(new ConnectionProperty(name, defValue, bReq, desc, (values.length == 1) ? 
            
            null : 
            
            values));
    } 
    // Default is lowercase false, with no pick list.
    name = "UseCodeForFieldName";
    defValue = props.getProperty("usecodeforfieldname", "false")
      .toString();
    desc = "Determines whether to use Label or Code for Field Name.";
    values = ""
      .split(",");
    bReq = false;
    key = name.toLowerCase();
    if (existingProperties.containsKey(key)) {
      ConnectionProperty cp = existingProperties.get(key);
      cp.description = desc;
      cp.name = name;
      cp.required = bReq;
      cp.choices = (values.length == 1) ? 
        null : 
        values;
      alProps.add(cp);
    } else {
      alProps.add(new ConnectionProperty(name, defValue, bReq, desc, (values.length == 1) ? 
            
            null : 
            
            values));
    } 
    // Default is the text False, with no pick list.
    name = "UseConnectionPooling";
    defValue = props.getProperty("useconnectionpooling", "False")
      .toString();
    desc = "Enables the connection pooling feature, which allows the provider to reuse existing connections instead of creating new ones for each request.";
    values = ""
      .split(",");
    bReq = false;
    key = name.toLowerCase();
    if (existingProperties.containsKey(key)) {
      ConnectionProperty cp = existingProperties.get(key);
      cp.description = desc;
      cp.name = name;
      cp.required = bReq;
      cp.choices = (values.length == 1) ? 
        null : 
        values;
      alProps.add(cp);
    } else {
      alProps.add(new ConnectionProperty(name, defValue, bReq, desc, (values.length == 1) ? 
            
            null : 
            
            values));
    } 
    // The only boolean-style entry whose default is True; it is still free text with no pick list.
    name = "UseCursor";
    defValue = props.getProperty("usecursor", "True").toString();
    desc = "Boolean determining if cursors should be used to retrieve records.";
    values = ""
      .split(",");
    bReq = false;
    key = name.toLowerCase();
    if (existingProperties.containsKey(key)) {
      ConnectionProperty cp = existingProperties.get(key);
      cp.description = desc;
      cp.name = name;
      cp.required = bReq;
      cp.choices = (values.length == 1) ? 
        null : 
        values;
      alProps.add(cp);
    } else {
      alProps.add(new ConnectionProperty(name, defValue, bReq, desc, (values.length == 1) ? 
            
            null : 
            
            values));
    } 
    // Optional, empty default, no choices; the path is reported without any check that the file
    // exists.
    name = "UserDefinedViews";
    defValue = props.getProperty("userdefinedviews", "")
      .toString();
    desc = "Specifies a filepath to a JSON configuration file that defines custom views. The provider automatically detects and uses the views specified in this file.";
    values = ""
      .split(",");
    bReq = false;
    key = name.toLowerCase();
    if (existingProperties.containsKey(key)) {
      ConnectionProperty cp = existingProperties.get(key);
      cp.description = desc;
      cp.name = name;
      cp.required = bReq;
      cp.choices = (values.length == 1) ? 
        null : 
        values;
      alProps.add(cp);
    } else {
      alProps.add(new ConnectionProperty(name, defValue, bReq, desc, (values.length == 1) ? 
            
            null : 
            
            values));
    } 
    // Default is the text False, with no pick list.
    name = "UseSimpleNames";
    defValue = props.getProperty("usesimplenames", "False")
      .toString();
    desc = "Specifies whether or not simple names should be used for tables and columns.";
    values = ""
      .split(",");
    bReq = false;
    key = name.toLowerCase();
    if (existingProperties.containsKey(key)) {
      ConnectionProperty cp = existingProperties.get(key);
      cp.description = desc;
      cp.name = name;
      cp.required = bReq;
      cp.choices = (values.length == 1) ? 
        null : 
        values;
      alProps.add(cp);
    } else {
      alProps.add(new ConnectionProperty(name, defValue, bReq, desc, (values.length == 1) ? 
            
            null : 
            
            values));
    } 
    // Last catalogue entry, with lowercase true as the default and no pick list.
    name = "UseUnitForNumericField";
    defValue = props.getProperty("useunitfornumericfield", "true")
      .toString();
    desc = "Determines whether to display unit with Field Name.";
    values = ""
      .split(",");
    bReq = false;
    key = name.toLowerCase();
    if (existingProperties.containsKey(key)) {
      ConnectionProperty cp = existingProperties.get(key);
      cp.description = desc;
      cp.name = name;
      cp.required = bReq;
      cp.choices = (values.length == 1) ? 
        null : 
        values;
      alProps.add(cp);
    } else {
      alProps.add(new ConnectionProperty(name, defValue, bReq, desc, (values.length == 1) ? 
            
            null : 
            
            values));
    } 
    List<DriverPropertyInfo> dpis = new ArrayList<>();
    // Turns each collected entry into a DriverPropertyInfo in the order it was appended.
    for (int i = 0; i < alProps.size(); i++) {
      ConnectionProperty cp = alProps.get(i);
      String propName = cp.name;
      // Only User and Password, compared ignoring case, get one space appended to their reported
      // names; the catalogue lookups have already run, so matching above is unaffected.
      if (propName.equalsIgnoreCase("user")) {
        propName = propName + " ";
      } else if (propName.equalsIgnoreCase("password")) {
        propName = propName + " ";
      } 
      // The value is the file value when the file named the property, and otherwise the caller's
      // value or the built-in default.
      dpis.add(createPropertyInfo(propName, cp.value, cp.required, cp.description, cp.choices));
    } 
    // Passing a zero-length array lets toArray allocate one of the right size.
    return dpis.<DriverPropertyInfo>toArray(new DriverPropertyInfo[0]);
  }

  /**
   * Reads each definitions row as column 0 name, column 3 value, column 5 description and column 6
   * required, which counts as true when it reads true in any case; column 4 is split on commas to
   * give the choices.
   */
  private DriverPropertyInfo[] buildPropertyInfo(PropertyDefinitions propertyDefs) {
    List<DriverPropertyInfo> dpi = new ArrayList<>();
    while (propertyDefs.next()) {
      String[] propertyChoices = null;
      String propertyValues = propertyDefs.getColumn(4);
      // A value list with no comma gives null choices, so a single allowed value, or none, is not
      // offered as a pick list; this matches the one-element rule used for the built-in catalogue.
      if (propertyValues.indexOf(",") > -1)
        propertyChoices = propertyValues.split(","); 
      dpi.add(createPropertyInfo(propertyDefs.getColumn(0), propertyDefs
            .getColumn(3), propertyDefs
            .getColumn(6).equalsIgnoreCase("true"), propertyDefs
            .getColumn(5), propertyChoices));
    } 
    // A correctly sized array is filled in place, so no second array is allocated.
    return dpi.<DriverPropertyInfo>toArray(new DriverPropertyInfo[dpi.size()]);
  }

  /**
   * Every reported property passes through here. The value given to the constructor is replaced on
   * the next line.
   */
  private DriverPropertyInfo createPropertyInfo(String name, String value, boolean required, String description, String[] choices) {
    DriverPropertyInfo info = new DriverPropertyInfo(name, null);
    // toString on a String returns the same text, and null stays null rather than becoming an
    // empty string.
    info.value = (value != null) ? value.toString() : null;
    info.required = required;
    info.description = description;
    info.choices = choices;
    return info;
  }

  @Override
  public boolean jdbcCompliant() {
    // Returning false means the driver does not claim to pass the JDBC compliance tests, so tools
    // should not assume the full JDBC feature set.
    return false;
  }

  @Override
  public Logger getParentLogger() throws SQLFeatureNotSupportedException {
    // Callers always get SQLFeatureNotSupportedException, so no java.util.logging parent logger is
    // exposed by this driver.
    throw new SQLFeatureNotSupportedException("Not supported yet.");
  }

  /**
   * Mutable holder for one entry while getPropertyInfo builds its list, before it becomes a
   * DriverPropertyInfo. The fields are public because entries built from the config file are
   * relabelled in place. As a non-static inner class, each instance keeps a reference to its
   * driver.
   */
  class ConnectionProperty {
    /**
     * For a file entry this starts as the raw file key and is replaced by the catalogue name when
     * a block matches it.
     */
    public String name;
    /**
     * Trimmed file text for file entries, or the caller value or default for new ones; it is never
     * changed after construction.
     */
    public String value;
    /**
     * False for file entries until a catalogue block sets the block's own flag.
     */
    public boolean required;
    /**
     * Null for file entries until a catalogue block supplies the text.
     */
    public String description;
    /**
     * Null when the choice string has one element or fewer, otherwise the split choices.
     */
    public String[] choices;

    /**
     * Stores the five values as given, without copying the choices array.
     */
    public ConnectionProperty(String name, String value, boolean required, String description, String[] choices) {
      this.name = name;
      this.value = value;
      this.required = required;
      this.description = description;
      this.choices = choices;
    }
  }
}
