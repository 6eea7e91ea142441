package ZenriRa;

import cdata.jdbc.kintone.KintoneResultSet;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.File;
import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * The cache database of a connection: CacheDriver and CacheConnection name it, or else it is a
 * file-based Derby database at CacheLocation. Each cached table is created from its column
 * metadata with the dialect's DDL, and rows are written through a staging table, values as
 * parameters, replacing the rows of the keys they hold. CACHE_STATUS notes when each table was filled and whether
 * with all its rows; CACHE_METADATA keeps each table's metadata, so an Offline connection can
 * answer without the service.
 */
class CacheStore {
    private final Connection connection;
    private DbDriver dialect;
    private java.sql.Connection database;

    CacheStore(Connection connection) {
        this.connection = connection;
    }

    private java.sql.Connection database() throws MetadataException {
        if (database == null) {
            String driver = ConfigUtil.defaultIfEmpty(connection.getProperty("CacheDriver"), "org.apache.derby.jdbc.EmbeddedDriver");
            String url = connection.getProperty("CacheConnection");
            if (ConfigUtil.isEmpty(url)) {
                String location = ConfigUtil.defaultIfEmpty(connection.getProperty("CacheLocation"), "kintone-cache");
                String appData = ConfigUtil.defaultIfEmpty(System.getenv("APPDATA"), System.getProperty("user.home"));
                url = "jdbc:derby:" + new File(location.replace("%APPDATA%", appData).replace('\\', File.separatorChar), "cache").getPath() + ";create=true";
            }
            try {
                dialect = DbDriver.getDriverFor(driver);
                database = dialect.connect(url, null, new Properties());
                create("CACHE_STATUS", List.of(columnInfo("TABLE_NAME", Types.VARCHAR, 255, 0, true),
                        columnInfo("CACHED_AT", Types.BIGINT, 0, 0, false), columnInfo("COMPLETE", Types.SMALLINT, 0, 0, false)));
                create("CACHE_METADATA", List.of(columnInfo("TABLE_NAME", Types.VARCHAR, 255, 0, true), columnInfo("TABLE_INFO", Types.LONGVARCHAR, 0, 0, false)));
            } catch (Exception ex) {
                throw ExceptionFactory.wrap(ex);
            }
        }
        return database;
    }

    private String name(String identifier) throws Exception {
        return dialect.formatName(identifier.toUpperCase());
    }

    /** Whether a cache table has each of the columns listed (a table made before its app gained one does not). */
    private boolean holds(String table, CharSequence columns) throws Exception {
        try (Statement st = database.createStatement()) {
            st.executeQuery("SELECT " + columns + " FROM " + name(table) + " WHERE 1 = 0").close();
            return true;
        } catch (SQLException ex) {
            return false;
        }
    }

    /** Runs a statement; an existing table is no failure where the statement creates one. */
    private void update(String sql, boolean mayExist) throws SQLException {
        try (Statement st = database.createStatement()) {
            st.execute(sql);
        } catch (SQLException ex) {
            if (!mayExist || !"X0Y32".equals(ex.getSQLState()) && !ex.getMessage().toLowerCase().contains("already")) {
                throw ex;
            }
        }
    }

    /** The cached rows of a table in its columns' order, or null when it holds none. */
    List<String[]> read(TableInfo table, List<Column> columns, boolean freshAndComplete) throws MetadataException {
        try {
            database();
            try (PreparedStatement ps = database.prepareStatement("SELECT " + name("CACHED_AT") + ", " + name("COMPLETE") + " FROM "
                    + name("CACHE_STATUS") + " WHERE " + name("TABLE_NAME") + " = ?")) {
                ps.setString(1, table.getName());
                ResultSet status = ps.executeQuery();
                long tolerance = ConfigUtil.toInt(connection.getProperty("CacheTolerance"), 600) * 1000L;
                if (!status.next() || freshAndComplete && (status.getInt(2) == 0 || System.currentTimeMillis() - status.getLong(1) > tolerance)) {
                    return null;
                }
            }
            StringBuilder select = new StringBuilder();
            for (Column column : columns) {
                select.append(select.length() == 0 ? "" : ", ").append(name(column.getName()));
            }
            if (!holds(table.getName(), select)) {
                return null;
            }
            List<String[]> rows = new ArrayList<>();
            try (Statement st = database.createStatement(); ResultSet rs = st.executeQuery("SELECT " + select + " FROM " + name(table.getName()))) {
                while (rs.next()) {
                    String[] row = new String[columns.size()];
                    for (int i = 0; i < row.length; i++) {
                        // A DECIMAL gives the digits of its scale; the service gives none past the last one.
                        BigDecimal number = cacheType(columns.get(i)) == Types.DECIMAL ? rs.getBigDecimal(i + 1) : null;
                        row[i] = number != null ? number.stripTrailingZeros().toPlainString() : rs.getString(i + 1);
                    }
                    rows.add(row);
                }
            }
            return rows;
        } catch (MetadataException ex) {
            throw ex;
        } catch (Exception ex) {
            throw ExceptionFactory.wrap(ex);
        }
    }

    /** Stores rows of a table; complete says they are all its rows, so cached answers may use them. */
    void store(TableInfo table, List<Column> columns, List<String[]> rows, boolean complete) throws MetadataException {
        try {
            database();
            List<ColumnInfo> infos = new ArrayList<>();
            List<String> names = new ArrayList<>();
            List<Integer> keys = new ArrayList<>();
            for (Column column : columns) {
                int type = cacheType(column);
                // a text key is short enough for every database's index (MariaDB's at most 3072 bytes);
                // a list's key (its app or space) repeats on its rows, so the cache table declares none
                ColumnInfo info = columnInfo(column.getName().toUpperCase(), type, type == Types.VARCHAR ? (column.isKey() ? 255 : 4000) : column.getSize(),
                        ConfigUtil.toInt(column.getProperty("NumericScale"), 0), false);
                if (column.isKey()) {
                    keys.add(names.size());
                }
                infos.add(info);
                names.add(info.name);
            }
            StringBuilder insert = new StringBuilder();
            StringBuilder marks = new StringBuilder();
            for (String column : names) {
                insert.append(insert.length() == 0 ? "" : ", ").append(name(column));
                marks.append(marks.length() == 0 ? "?" : ", ?");
            }
            String tableName = table.getName().toUpperCase();
            for (String target : new String[] {tableName, tableName + "_NEW"}) {
                create(target, infos);
                if (!holds(target, insert)) {
                    // cached before the table gained a column: made anew with the columns it has now
                    update("DROP TABLE " + name(target), false);
                    create(target, infos);
                }
            }
            update("DELETE FROM " + name(tableName + "_NEW"), false);
            if (keys.isEmpty() || complete) {
                update("DELETE FROM " + name(tableName), false);
            }
            try (PreparedStatement ps = database.prepareStatement("INSERT INTO " + name(tableName + "_NEW") + " (" + insert + ") VALUES (" + marks + ")")) {
                for (String[] row : rows) {
                    for (int i = 0; i < row.length; i++) {
                        ps.setObject(i + 1, row[i] == null || row[i].isEmpty() ? null : KintoneResultSet.typed(row[i], cacheType(columns.get(i))));
                    }
                    ps.executeUpdate();
                }
            }
            if (!keys.isEmpty()) {
                // The rows of the keys the new ones hold are replaced: deleted first (a MERGE fails where a key repeats).
                StringBuilder same = new StringBuilder();
                for (int key : keys) {
                    same.append(same.length() == 0 ? "" : " AND ").append(name(tableName)).append(".").append(name(names.get(key)))
                            .append(" = ").append(name(tableName + "_NEW")).append(".").append(name(names.get(key)));
                }
                update("DELETE FROM " + name(tableName) + " WHERE EXISTS (SELECT 1 FROM " + name(tableName + "_NEW") + " WHERE " + same + ")", false);
            }
            update("INSERT INTO " + name(tableName) + " SELECT * FROM " + name(tableName + "_NEW"), false);
            put("CACHE_STATUS", "CACHED_AT", table.getName(), System.currentTimeMillis(), complete ? 1 : 0);
            put("CACHE_METADATA", "TABLE_INFO", table.getName(), toJson(table), null);
        } catch (MetadataException ex) {
            throw ex;
        } catch (Exception ex) {
            throw ExceptionFactory.wrap(ex);
        }
    }

    /** Leaves a table's cached rows to be read anew: they no longer count as all its rows. */
    void stale(String tableName) throws MetadataException {
        try {
            database();
            try (PreparedStatement ps = database.prepareStatement("UPDATE " + name("CACHE_STATUS") + " SET " + name("COMPLETE") + " = 0 WHERE " + name("TABLE_NAME") + " = ?")) {
                ps.setString(1, tableName);
                ps.executeUpdate();
            }
        } catch (MetadataException ex) {
            throw ex;
        } catch (Exception ex) {
            throw ExceptionFactory.wrap(ex);
        }
    }

    /** Replaces the row of a table name in one of the store's own tables. */
    private void put(String store, String column, String tableName, Object value, Integer complete) throws Exception {
        try (PreparedStatement delete = database.prepareStatement("DELETE FROM " + name(store) + " WHERE " + name("TABLE_NAME") + " = ?")) {
            delete.setString(1, tableName);
            delete.executeUpdate();
        }
        String columns = name("TABLE_NAME") + ", " + name(column) + (complete == null ? "" : ", " + name("COMPLETE"));
        try (PreparedStatement insert = database.prepareStatement("INSERT INTO " + name(store) + " (" + columns + ") VALUES (?, ?" + (complete == null ? ")" : ", ?)"))) {
            insert.setString(1, tableName);
            insert.setObject(2, value);
            if (complete != null) {
                insert.setInt(3, complete);
            }
            insert.executeUpdate();
        }
    }

    /** A table's metadata as the cache keeps it, or null. */
    TableInfo readMetadata(String tableName) throws MetadataException {
        try {
            database();
            try (PreparedStatement ps = database.prepareStatement("SELECT " + name("TABLE_INFO") + " FROM " + name("CACHE_METADATA")
                    + " WHERE UPPER(" + name("TABLE_NAME") + ") = ?")) {
                ps.setString(1, tableName.toUpperCase());
                ResultSet rs = ps.executeQuery();
                return rs.next() ? fromJson(JsonBuilder.parse(rs.getString(1))) : null;
            }
        } catch (MetadataException ex) {
            throw ex;
        } catch (Exception ex) {
            throw ExceptionFactory.wrap(ex);
        }
    }

    /** The metadata of every table the cache holds. */
    List<TableInfo> readAllMetadata() throws MetadataException {
        List<TableInfo> tables = new ArrayList<>();
        try {
            database();
            try (Statement st = database.createStatement(); ResultSet rs = st.executeQuery("SELECT " + name("TABLE_INFO") + " FROM " + name("CACHE_METADATA"))) {
                while (rs.next()) {
                    tables.add(fromJson(JsonBuilder.parse(rs.getString(1))));
                }
            }
        } catch (Exception ex) {
            throw ExceptionFactory.wrap(ex);
        }
        return tables;
    }

    void saveMetadata(TableInfo table) throws MetadataException {
        try {
            database();
            put("CACHE_METADATA", "TABLE_INFO", table.getName(), toJson(table), null);
        } catch (MetadataException ex) {
            throw ex;
        } catch (Exception ex) {
            throw ExceptionFactory.wrap(ex);
        }
    }

    /** Drops the kept metadata of a table, or of every table when none is named. */
    void clearMetadata(String tableName) throws MetadataException {
        try {
            database();
            try (PreparedStatement ps = database.prepareStatement("DELETE FROM " + name("CACHE_METADATA")
                    + (ConfigUtil.isEmpty(tableName) ? "" : " WHERE UPPER(" + name("TABLE_NAME") + ") = ?"))) {
                if (!ConfigUtil.isEmpty(tableName)) {
                    ps.setString(1, tableName.toUpperCase());
                }
                ps.executeUpdate();
            }
        } catch (MetadataException ex) {
            throw ex;
        } catch (Exception ex) {
            throw ExceptionFactory.wrap(ex);
        }
    }

    /** The SQL type a column is cached in; text of no known length is long text unless it is a key. */
    private static int cacheType(Column column) {
        switch (column.getDataType()) {
            case Types.INTEGER:
            case Types.BIGINT:
            case Types.DECIMAL:
            case Types.DOUBLE:
            case Types.DATE:
            case Types.TIME:
                return column.getDataType();
            case Types.VARCHAR:
            case Types.LONGVARCHAR:
                return column.isKey() ? Types.VARCHAR : Types.LONGVARCHAR;
            default:
                return Types.VARCHAR;
        }
    }

    /** A column of a cache table, its type named as every dialect takes it (TEXT for long text). */
    private static ColumnInfo columnInfo(String name, int type, int length, int scale, boolean key) {
        ColumnInfo info = new ColumnInfo();
        info.name = name;
        info.dataType = type == Types.LONGVARCHAR ? "TEXT" : type == Types.DOUBLE ? "DOUBLE PRECISION" : ConfigParser.typeName(type);
        info.length = type == Types.VARCHAR || type == Types.DECIMAL ? length : 0;
        info.scale = scale;
        info.primaryKey = key;
        return info;
    }

    /** Creates a table with the dialect's DDL; one that exists is kept. */
    private void create(String table, List<ColumnInfo> columns) throws Exception {
        DdlStatement create = new DdlStatement(DdlAction.CREATE_TABLE, new TableRef(null, table));
        create.getColumns().addAll(columns);
        update(dialect.buildSql(new OperationRequest(null, null, create, null)), true);
    }

    private static String toJson(TableInfo table) {
        ObjectNode json = JsonBuilder.MAPPER.createObjectNode();
        json.put("name", table.getName());
        json.put("type", table.getType());
        json.set("properties", JsonBuilder.MAPPER.valueToTree(table.properties()));
        ArrayNode columns = json.putArray("columns");
        for (Column column : table.getColumns()) {
            ObjectNode c = columns.addObject();
            c.put("name", column.getName());
            c.put("type", column.getDataType());
            c.put("size", column.getSize());
            c.set("properties", JsonBuilder.MAPPER.valueToTree(column.properties()));
        }
        return json.toString();
    }

    private static TableInfo fromJson(JsonNode json) {
        TableInfo table = new TableInfo(json.get("name").asText(), json.get("type").asText());
        for (Iterator<Map.Entry<String, JsonNode>> p = json.get("properties").fields(); p.hasNext(); ) {
            Map.Entry<String, JsonNode> property = p.next();
            table.setProperty(property.getKey(), property.getValue().asText());
        }
        for (JsonNode c : json.get("columns")) {
            Column column = new Column(c.get("name").asText(), c.get("type").asInt(), c.get("size").asInt());
            for (Iterator<Map.Entry<String, JsonNode>> p = c.get("properties").fields(); p.hasNext(); ) {
                Map.Entry<String, JsonNode> property = p.next();
                column.setProperty(property.getKey(), property.getValue().asText());
            }
            table.getColumns().add(column);
        }
        return table;
    }
}
