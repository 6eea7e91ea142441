/*
 * Holds the settings for one connection: host, user, password, database and charset are each kept
 * in their own PacketWriter and read or written through its getValue and setValue, while port and
 * timeout are plain fields.
 */
package ZenriRa;

public class ConnectionInfo implements Cloneable
{
    private PacketWriter host = new PacketWriter();
    private PacketWriter user = new PacketWriter();
    private PacketWriter password = new PacketWriter();
    private PacketWriter database = new PacketWriter();
    private PacketWriter charset = new PacketWriter();

    private int port;
    private long timeout;

    public String getHost()
    {
        return this.host.getValue();
    }

    public String getUser()
    {
        return this.user.getValue();
    }

    public String getPassword()
    {
        return this.password.getValue();
    }

    public String getDatabase()
    {
        return this.database.getValue();
    }

    public String getCharset()
    {
        return this.charset.getValue();
    }

    public int getPort()
    {
        return this.port;
    }

    public long getTimeout()
    {
        return this.timeout;
    }

    public void setHost(final String Host)
    {
        this.host.setValue(Host);
    }

    public void setUser(final String User)
    {
        this.user.setValue(User);
    }

    public void setPassword(final String Password)
    {
        this.password.setValue(Password);
    }

    public void setDatabase(final String Database)
    {
        this.database.setValue(Database);
    }

    public void setCharset(final String Charset)
    {
        this.charset.setValue(Charset);
    }

    public void setPort(final int Port)
    {
        this.port = Port;
    }

    public void setTimeout(final long Timeout)
    {
        this.timeout = Timeout;
    }
    
    /**
     * Object.clone makes a shallow copy, so the copy refers to the same five PacketWriter objects
     * as the original, while port and timeout are copied by value.
     */
    @Override
    public Object clone() throws CloneNotSupportedException 
    {
      return super.clone();
    }
}
