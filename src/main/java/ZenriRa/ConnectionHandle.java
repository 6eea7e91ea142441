package ZenriRa;

import java.sql.Driver;
import java.util.Properties;

/**
 * What a connection keeps of how it was opened: the driver, the caller's properties and the URL.
 */
public class ConnectionHandle {
    private Driver driver;
    private Properties info;
    private String url;

    public void attach(Driver driver, Properties info) {
        this.driver = driver;
        this.info = info;
    }

    public Driver getDriver() {
        return driver;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
