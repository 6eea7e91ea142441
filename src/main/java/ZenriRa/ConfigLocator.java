package ZenriRa;

import cdata.jdbc.kintone.KintoneConnection;

import java.io.File;
import java.sql.SQLException;

/**
 * Finds the settings a URL names: the text after the URL prefix is either a Name=value;Name=value
 * connection string or the path of a config file written the same way.
 */
public class ConfigLocator {
    public static String resolve(String configName) throws Exception {
        if (configName.isEmpty() || configName.indexOf('=') >= 0) {
            return configName;
        }
        File file = new File(configName);
        if (!file.isFile()) {
            throw new SQLException("The config file " + configName + " does not exist.", "08001");
        }
        return file.getAbsolutePath();
    }

    public static Object getHandle(Object connection) {
        return ((KintoneConnection) connection).getHandle();
    }

    public static SQLException toSQLException(Exception ex) {
        if (ex instanceof SQLException) {
            return (SQLException) ex;
        }
        return new SQLException(ex.getMessage() == null ? ex.toString() : ex.getMessage(), ex);
    }
}
