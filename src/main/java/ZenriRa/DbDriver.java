/*
 * Defines the base for database dialect drivers. Each subclass supplies a default JDBC driver
 * class name and capability flags, and the base class turns them into a lazily built SqlSettings,
 * quotes identifiers and opens connections. A static table maps known driver names, keyed in upper
 * case, to prototype instances. getDriverFor looks a name up and returns the prototype's
 * createDriver result. Unregistered names fall back to CDataDialect or GenericDialect. connect
 * resolves the class name through getDriverName, loads the driver, passes a TokenStoreFactory
 * value to it by reflection and then delegates to Driver.connect.
 */
package ZenriRa;

import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;

public abstract class DbDriver 
{
  /**
   * Built lazily by getSettings from the subclass hooks and then kept, so a hook that would answer
   * differently later has no effect until setSettings replaces the object or sets it to null,
   * which forces a rebuild.
   */
  private SqlSettings settings;
  
  /**
   * Registry of prototypes keyed by upper-cased driver class name, plus one short alias, filled
   * once by the static block. getDriverFor upper-cases its argument before the lookup, so matching
   * ignores case, and it returns the prototype's createDriver result rather than the stored
   * object.
   */
  private static final Hashtable<String, DbDriver> drivers = new Hashtable();
  
  /**
   * Shared dialect instances, most of which are also the values registered in the static block;
   * some registry entries get their own instance created there instead.
   */
  static final DerbyDialect DERBY = new DerbyDialect();
  static final GoogleCloudSqlDialect GOOGLE_CLOUD_SQL = new GoogleCloudSqlDialect();
  static final SqlServerDialect SQL_SERVER = new SqlServerDialect();
  static final SqliteDialect SQLITE = new SqliteDialect();
  static final MySqlDialect MYSQL = new MySqlDialect();
  static final CDataMySqlDialect CDATA_MYSQL = new CDataMySqlDialect();
  static final OracleDialect ORACLE = new OracleDialect();
  /**
   * Built with an explicit driver class name instead of the subclass default.
   */
  static final OracleDialect ORACLE_SECOND = new OracleDialect("oracle.jdbc.OracleDriver");
  static final OracleDialect ORACLE_THIRD = new OracleDialect("oracle.jdbc.OracleDriver");
  static final LegacyOracleDialect LEGACY_ORACLE = new LegacyOracleDialect();
  static final OdbcDialect ODBC = new OdbcDialect();
  static final PostgreSqlDialect POSTGRESQL = new PostgreSqlDialect();
  static final Db2Dialect DB2 = new Db2Dialect();
  static final MariaDbDialect MARIADB = new MariaDbDialect();
  static final CDataMariaDbDialect CDATA_MARIADB = new CDataMariaDbDialect();
  static final CDataOracleOciDialect CDATA_ORACLE_OCI = new CDataOracleOciDialect();
  static final CDataSingleStoreDialect CDATA_SINGLESTORE = new CDataSingleStoreDialect();
  
  /**
   * Explicit class name; when null or empty, getDriverName fills it from getDefaultDriverClassName
   * on first use and keeps that value.
   */
  private String driverClassName;
  /**
   * When non-null it takes precedence over driverClassName in getDriverName.
   */
  private String driverClassOverride;
  /**
   * Starts empty and setExtraArgs ignores null, so the field is never null.
   */
  private String[] extraArgs = new String[0];
  private boolean initialized = false;
  
  /**
   * Resolution order is the override if set, otherwise the explicit or cached default name. The
   * default is cached even when an override is returned, so with no explicit name and an override
   * set, driverClassName still becomes the default.
   */
  public String getDriverName()
  {
    if ((driverClassName == null) || (driverClassName.length() <= 0)) {
      driverClassName = getDefaultDriverClassName();
    }
    if (extraArgs.length > 0) {}
    if (driverClassOverride != null) {
      return driverClassOverride;
    }
    return driverClassName;
  }
  
  public void setDriverClassName(String className)
  {
    driverClassName = className;
  }
  
  public void setDriverClassOverride(String className)
  {
    driverClassOverride = className;
  }
  
  public abstract String getDefaultDriverClassName();
  
  public void setExtraArgs(String[] args)
  {
    if (args != null) {
      extraArgs = args;
    }
  }
  
  /**
   * Format string with one %s that quoteIdentifier fills; the default wraps in double quotes, so
   * orders becomes "orders". It is also copied into the settings built by getSettings.
   */
  public String getIdentifierFormat()
  {
    return "\"%s\"";
  }
  
  /**
   * Hooks with identity defaults for converting fetched values and mapping JDBC type codes, open
   * to override per dialect.
   */
  public Object convertValue(Object value, int type)
    throws SQLException
  {
    return value;
  }
  
  public int adjustSqlType(int sqlType)
  {
    return sqlType;
  }
  
  /**
   * These capability answers, together with the overridable defaults below, are read once by
   * getSettings.
   */
  public abstract boolean supportsSchemas();
  
  public abstract boolean supportsCatalogs();
  
  public abstract boolean supportsPaging();
  
  public boolean supportsBatch()
  {
    return true;
  }
  
  public boolean usesLegacyPaging()
  {
    return false;
  }
  
  public boolean usesNamedParameters()
  {
    return false;
  }
  
  /**
   * Arguments come from the overridable hooks in constructor order; the last flag is always passed
   * as false here.
   */
  public SqlSettings getSettings()
  {
    if (settings == null) {
      settings = new SqlSettings(getIdentifierFormat(), getParameterMarker(), supportsSchemas(), supportsCatalogs(), supportsPaging(), usesLegacyPaging(), usesNamedParameters(), false);
    }
    return settings;
  }
  
  public void setSettings(SqlSettings newSettings)
  {
    settings = newSettings;
  }
  
  /**
   * Default JDBC positional marker, also copied into the settings.
   */
  public String getParameterMarker()
  {
    return "?";
  }
  
  public boolean isInitialized()
  {
    return initialized;
  }
  
  /**
   * With a null loader the class comes from Class.forName, and an instance that is not a Driver
   * leaves driver null, which is reported below. With a loader the result is cast, so a wrong
   * class surfaces as a ClassCastException. Any load failure is reported with the driver name and
   * the cause's message. properties must be non-null.
   */
  public Connection connect(String connectionString, ClassLoader loader, Properties properties)
    throws SQLException
  {
    if ((connectionString != null) && (connectionString.length() > 0))
    {
      Driver driver = null;
      try
      {
        if (loader == null)
        {
          Object instance = Class.forName(getDriverName()).newInstance();
          if ((instance != null) && ((instance instanceof Driver))) {
            driver = (Driver)instance;
          }
        }
        else
        {
          driver = (Driver)loader.loadClass(getDriverName()).newInstance();
        }
      }
      catch (Exception e)
      {
        throw new DriverException(ErrorBuilder.format("Unable to load the appropriate driver [{0}]. Details: {1}", new Object[] { getDriverName(), e.getMessage() }));
      }
      try
      {
        if (driver == null) {
          throw new DriverException(ErrorBuilder.format("Unable to load the appropriate driver [{0}]. Details: {1}", new Object[] { getDriverName(), "The driver class could not found." }));
        }
        // TokenStoreFactory goes to the driver through reflection, not as a connection property.
        // The finally block removes it from the caller's Properties whether or not that succeeds,
        // so the caller's object is changed.
        if (properties.containsKey("TokenStoreFactory")) {
          try
          {
            setDriverProperty(driver, "TokenStoreFactory", properties.get("TokenStoreFactory"));
          }
          catch (Throwable t)
          {
            // Wrapped as SQLException so the catch below also scrubs its message.
            throw new SQLException(t);
          }
          finally
          {
            properties.remove("TokenStoreFactory");
          }
        }
        return driver.connect(connectionString, properties);
      }
      catch (SQLException e)
      {
        // keep the connection string out of the reported message
        if ((null != e.getMessage()) && (e.getMessage().contains(connectionString))) {
          // Every occurrence is replaced. SQLState, vendor code and the original cause are carried
          // over, but the caught exception itself is not chained.
          throw new SQLException(e.getMessage().replace(connectionString, "{Your Connection String}"), e.getSQLState(), e.getErrorCode(), e.getCause());
        }
        throw e;
      }
    }
    // Reached for a null or empty connection string, before any class loading.
    throw new DriverException(ErrorBuilder.format("[{0}]: The connection string cannot be empty", new Object[] { getDriverName() }));
  }
  
  /**
   * driverName must be non-null, since it is upper-cased for the lookup. For example
   * org.postgresql.driver matches the upper-cased key and yields POSTGRESQL.createDriver(). An
   * unregistered name beginning with the case-sensitive prefix cdata.jdbc. becomes a CDataDialect,
   * and anything else a GenericDialect.
   */
  public static DbDriver getDriverFor(String driverName)
    throws SQLException
  {
    // This one name is matched case-insensitively and loaded reflectively by class name; any
    // failure is rethrown as DriverException carrying only the message.
    if ((!ConfigUtil.isEmpty(driverName)) && (ConfigUtil.equalsIgnoreCase(driverName, "cdata.android.sqlite"))) {
      try
      {
        return (DbDriver)Class.forName("core.SqlAndroidFactory").newInstance();
      }
      catch (Exception e)
      {
        throw new DriverException(e.getMessage());
      }
    }
    DbDriver driver = drivers.get(driverName.toUpperCase());
    if (driver != null) {
      driver = driver.createDriver();
    } else if (driverName.startsWith("cdata.jdbc.")) {
      driver = new CDataDialect(driverName);
    } else {
      driver = new GenericDialect(driverName);
    }
    return driver;
  }
  
  /**
   * Both Derby class names share one prototype, and the short key redshift maps to the same
   * dialect type as the Redshift class name. Keys are upper-cased here to match the lookup in
   * getDriverFor.
   */
  static
  {
    drivers.put("org.apache.derby.jdbc.EmbeddedDriver".toUpperCase(), DERBY);
    drivers.put("org.apache.derby.jdbc.ClientDriver".toUpperCase(), DERBY);
    drivers.put("com.google.cloud.sql.Driver".toUpperCase(), GOOGLE_CLOUD_SQL);
    drivers.put("com.amazon.redshift.jdbc.Driver".toUpperCase(), new RedshiftDialect());
    drivers.put("net.sourceforge.jtds.jdbc.Driver".toUpperCase(), new JtdsDialect());
    drivers.put("redshift".toUpperCase(), new RedshiftDialect());
    drivers.put("cdata.jdbc.redshift.RedshiftDriver".toUpperCase(), new CDataRedshiftDialect());
    drivers.put("com.microsoft.sqlserver.jdbc.SQLServerDriver".toUpperCase(), SQL_SERVER);
    drivers.put("org.sqlite.JDBC".toUpperCase(), SQLITE);
    drivers.put("com.mysql.jdbc.Driver".toUpperCase(), MYSQL);
    drivers.put("cdata.jdbc.mysql.MySQLDriver".toUpperCase(), CDATA_MYSQL);
    drivers.put("oracle.jdbc.OracleDriver".toUpperCase(), ORACLE);
    drivers.put("oracle.jdbc.OracleDriver".toUpperCase(), ORACLE_SECOND);
    drivers.put("oracle.jdbc.OracleDriver".toUpperCase(), ORACLE_THIRD);
    drivers.put("oracle.jdbc.driver.OracleDriver".toUpperCase(), LEGACY_ORACLE);
    drivers.put("sun.jdbc.odbc.JdbcOdbcDriver".toUpperCase(), ODBC);
    drivers.put("org.postgresql.Driver".toUpperCase(), POSTGRESQL);
    drivers.put("com.ibm.db2.jcc.DB2Driver".toUpperCase(), DB2);
    drivers.put("org.mariadb.jdbc.Driver".toUpperCase(), MARIADB);
    drivers.put("cdata.jdbc.postgresql.PostgreSQLDriver".toUpperCase(), new CDataPostgreSqlDialect());
    drivers.put("cdata.jdbc.mariadb.MariaDBDriver".toUpperCase(), CDATA_MARIADB);
    drivers.put("cdata.jdbc.db2.DB2Driver".toUpperCase(), new CDataDb2Dialect());
    drivers.put("cdata.jdbc.singlestore.SingleStoreDriver".toUpperCase(), new CDataSingleStoreDialect());
    drivers.put("cdata.jdbc.oracleoci.OracleOciDriver".toUpperCase(), new CDataOracleOciDialect());
    drivers.put("cdata.jdbc.databricks.DatabricksDriver".toUpperCase(), new CDataDatabricksDialect());
    drivers.put("cdata.jdbc.googlebigquery.GoogleBigQueryDriver".toUpperCase(), new CDataGoogleBigQueryDialect());
    drivers.put("cdata.jdbc.snowflake.SnowflakeDriver".toUpperCase(), new CDataSnowflakeDialect());
    drivers.put("cdata.jdbc.sql.SQLDriver".toUpperCase(), new CDataSqlDialect());
    drivers.put("cdata.jdbc.alloydb.AlloyDBDriver".toUpperCase(), new CDataAlloyDbDialect());
  }
  
  /**
   * The null default makes buildSql fall back to the generator named Sqlite.
   */
  public SqlDialect getSqlDialect()
  {
    return null;
  }
  
  /**
   * Settings are applied before generate, so quoting, markers and paging follow this driver's
   * hooks whichever generator is chosen.
   */
  public String buildSql(OperationRequest query)
    throws Exception
  {
    SqlGenerator generator = null;
    if (getSqlDialect() == null) {
      generator = SqlGenerator.forName("Sqlite");
    } else {
      generator = SqlGenerator.forDialect(getSqlDialect());
    }
    generator.setSettings(getSettings());
    return generator.generate(query.getDefinition());
  }
  
  public String getTestQuery()
    throws Exception
  {
    return null;
  }
  
  /**
   * Oracle and Derby dialects, and subclasses of them, get the quoted name upper-cased, so orders
   * gives "ORDERS" with the default format; other dialects get the quoted name unchanged.
   */
  public String formatName(String name)
    throws Exception
  {
    if ((!(this instanceof OracleDialect)) && (!(this instanceof DerbyDialect))) {
      return quoteIdentifier(name);
    }
    return quoteIdentifier(name).toUpperCase();
  }
  
  public String buildQuery(String table, String select, List<String> colNames, int[] indexes)
    throws Exception
  {
    return null;
  }
  
  public String quoteIdentifier(String name)
  {
    return String.format(getIdentifierFormat(), new Object[] { name });
  }
  
  /**
   * This is a no-op when value or driver is null. Only the name TokenStoreFactory, in any case, is
   * acted on; other names are ignored.
   */
  public static void setDriverProperty(Driver driver, String name, Object value)
    throws Exception
  {
    if ((null == value) || (null == driver)) {
      return;
    }
    if (ConfigUtil.equalsIgnoreCase(name, "TokenStoreFactory"))
    {
      // getMethod needs a public setTokenStoreFactory(Object) and throws NoSuchMethodException
      // otherwise, which propagates to the caller.
      Method method = driver.getClass().getMethod("setTokenStoreFactory", new Class[] { Object.class });
      if (null != method) {
        // A null receiver is passed, which reflection accepts only for a static method.
        method.invoke(null, new Object[] { value });
      }
    }
  }
  
  /**
   * getDriverFor calls this on the registered prototype and returns the result, so each
   * implementation decides what instance a caller receives.
   */
  public abstract DbDriver createDriver();
}
