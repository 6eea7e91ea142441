/*
 * Adapts the generic database driver to Apache Derby's embedded engine. Booleans are declared and
 * bound as integers 1 and 0. Table definitions are rewritten before SQL generation so that an
 * identity column becomes a Derby generated identity and DATETIME, TEXT and DECIMAL columns fit
 * Derby. Schemas, catalogs and native paging are reported as unsupported, and upserts are emitted
 * as a MERGE statement. Connecting registers one shared engine shutdown hook while the flag is on.
 */
package ZenriRa;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;
import java.util.List;
import java.util.Properties;

public class DerbyDialect  extends DbDriver {

  /**
   * Standard dialect for Apache Derby.
   */
  private static final SqlDialect typeHandler = new DdlColumnBuilder();

  /**
   * Indicates whether a hook to shutdown the Apache Derby engine should be registered upon connection.
   */
  private boolean shutdownHookEnabled = true;
  
  @Override
  public SqlDialect getSqlDialect() {
    return typeHandler;
  }

  @Override
  public Object convertValue(Object data, int sqlType) throws SQLException {
    // Pairs with adjustSqlType, which declares BOOLEAN parameters as INTEGER, so true is bound as
    // 1 and false as 0; every other value passes through unchanged.
    if (sqlType == Types.BOOLEAN && data instanceof Boolean) {
      data = ((Boolean)data).booleanValue() ? 1 : 0;
    }
    return data;
  }

  @Override
  public int adjustSqlType(int sqlType) {
    switch (sqlType) {
    case Types.BOOLEAN:
        return Types.INTEGER; 
    default:
        return sqlType;
    }
  }
  
  /**
   * Returns the type name of timestamps as supported by Apache Derby.
   *
   */
  public String timestampTypeName() {
    return "timestamp";
  }

  @Override
  public String getDefaultDriverClassName() {
    return "org.apache.derby.jdbc.EmbeddedDriver";
  }
  
  @Override
  public boolean supportsSchemas() {
    return Boolean.FALSE;
  }
  
  @Override
  public boolean supportsCatalogs() {
    return Boolean.FALSE;
  }

  @Override
  public boolean supportsPaging() {
    return Boolean.FALSE;
  }

  @Override
  public boolean usesLegacyPaging() {
    return Boolean.TRUE;
  }
  
  @Override
  public DbDriver createDriver() {
    return new DerbyDialect();
  }

  @Override
  public String buildSql(OperationRequest cmd) throws Exception {
    // A request without a table skips the rewrite and goes straight to SQL generation.
    if (cmd.getTable() != null) {
      ColumnInfo identity = null;
      // Counts every primary key column, the identity column included, so any second key column is
      // caught after the loop.
      int identityCount = 0;
      for (ColumnInfo col : cmd.getTable().getColumns())
      {
        // An identity clause is accepted only on a primary key, only once per table, and only on
        // SMALLINT, INTEGER or BIGINT; each other case throws its own error code.
        if (col.identityClause != null && col.identityClause.length() > 0) {
          if (!col.primaryKey) {
            throw ErrorBuilder.create(406, ErrorCategory.SQL, null, null);
          } else if (identity != null) {
            throw ErrorBuilder.create(407, ErrorCategory.SQL, null, null);
          } else {
            String sqlType = col.dataType;
            if (sqlType.equalsIgnoreCase("SMALLINT") || sqlType.equalsIgnoreCase("INTEGER") || sqlType.equalsIgnoreCase("BIGINT")) {
              identity = col;
            } else {
              throw ErrorBuilder.create(408, ErrorCategory.SQL, null, null);
            }
          }
        } else {
          // Columns are changed in place on the request's table, so generation and later callers
          // see the mapped types; for example a DECIMAL of length 38 becomes 31. Identity columns
          // skip this mapping.
          if (col.dataType.equalsIgnoreCase("DATETIME")) {
            col.dataType = timestampTypeName();
          } else if (col.dataType.equalsIgnoreCase("TEXT")) {
            col.dataType = "CLOB";
          } else if (col.dataType.equalsIgnoreCase("DECIMAL")) {
            // Derby's DECIMAL holds at most 31 digits.
            col.length = Math.min(col.length, 31);
          }
        }
        
        if (col.primaryKey) {
          identityCount++;
        }
      }
      // Example: id INTEGER primary key with an identity clause plus name TEXT gives one key and
      // one identity, so id loses its primary key flag and gets Derby's identity clause starting
      // at 1, and name becomes CLOB; a second key column would throw instead.
      if (identity != null) {
        if (identityCount > 1) {
          throw ErrorBuilder.create(409, ErrorCategory.SQL, null, null);
        } else {
          identity.primaryKey = false;
          identity.identityClause = "GENERATED ALWAYS AS IDENTITY (START WITH 1, INCREMENT BY 1)";
        }
      }
    }
    SqlGenerator builder = SqlGenerator.forDialect(getSqlDialect());
    builder.setSettings(getSettings());
    return builder.generate(cmd.getDefinition());
  }

  /**
   * Connects to Apache Derby, registering the engine shutdown hook first
   * when enabled.
   *
   */
  @Override
  public Connection connect(String jurl, ClassLoader cl,
                            Properties props) throws SQLException {

    // Registration is attempted on every connect; a repeated registration is absorbed in
    // registerShutdownHook.
    if (shutdownHookEnabled) {
      registerShutdownHook();
    }
    return super.connect(jurl, cl, props);
  }

  private void registerShutdownHook() {
    try {
      // Runtime rejects a hook that is already registered with IllegalArgumentException, so
      // catching it lets every connection reuse the single shared hook instance.
      Runtime.getRuntime().addShutdownHook(DerbyShutdownHook.instance);
    } catch (IllegalArgumentException iae) {
      // hook already registered
    }
  }
  
  @Override
  public String quoteIdentifier(String identifier) {
    // Null or empty identifiers skip normalization and are passed to the format string as they
    // are.
    if (!ConfigUtil.isEmpty(identifier)) {
      identifier = ConfigUtil.normalizeIdentifier(identifier);
    }
    return String.format(getIdentifierFormat(), identifier);
  }
  
  @Override
  public String buildQuery(String table, String select, List<String> colNames, int[] indexes) throws Exception {
    // Builds a MERGE upsert: columns whose positions appear in indexes form the ON join of target
    // A to source B, the others form the UPDATE SET, and all of them are inserted when no row
    // matches.
    StringBuilder on = new StringBuilder();
    StringBuilder updSet = new StringBuilder();
    StringBuilder sInsert = new StringBuilder();
    StringBuilder sValues = new StringBuilder();
    for (int i = 0; i < colNames.size(); i++) {
      final String col = colNames.get(i);
      if (sInsert.length() > 0) {
        sInsert.append(",");
      }
      sInsert.append(formatName(col));
      
      boolean isIndex = false;
      // A position listed twice in indexes adds its condition to the ON clause twice.
      for(int j = 0; j < indexes.length; j++) {
        if (indexes[j] == i) {
          isIndex = true;
          if (on.length() > 0) {
            on.append(" AND ");
          }
          on.append("A.").append(formatName(col)).append("=").append("B.").append(formatName(col));
        }
      }
      
      if (isIndex == false) {
        if (updSet.length() > 0) {
          updSet.append(",");
        }
        updSet.append("A.").append(formatName(col)).append("=").append("B.").append(formatName(col));
      }
      if (sValues.length() > 0) {
        sValues.append(",");
      }
      sValues.append("B.").append(formatName(col));
    }
    // Example: colNames [id, name] with indexes [0] yields ON (A.id=B.id) WHEN MATCHED THEN UPDATE
    // SET A.name=B.name WHEN NOT MATCHED THEN INSERT (id,name) VALUES (B.id,B.name), with each
    // name passed through formatName; when every column is a key, the WHEN MATCHED part is left
    // out.
    return "MERGE INTO " + table + " AS A USING " + select + " AS B ON " + "(" + on.toString() + ")" +
        (updSet.length() > 0 ? " WHEN MATCHED THEN UPDATE SET " + updSet.toString() : "") + " WHEN NOT MATCHED THEN INSERT (" + sInsert.toString() + ") VALUES (" + sValues.toString() + ")"; 
  }


  @Override
  public String getTestQuery() throws Exception {
    return "10.11"; // -- default to 10.11
  }    
}
