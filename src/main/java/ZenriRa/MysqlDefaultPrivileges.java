/*
 * Fills a privileges row with fixed defaults for MySQL-style account columns before the base
 * builder runs: a wildcard host, most privileges N, a few Y, zero resource limits and the native
 * password plugin. The record returned is the one the superclass builds.
 */
package ZenriRa;

final class MysqlDefaultPrivileges
  extends DefaultRowBuilder
{
  @Override
  public Record createDefaultPrivileges()
    throws Exception
  {
    setColumn("Host", "%");
    
    setColumn("Reload_priv", "Y");
    setColumn("Shutdown_priv", "N");
    setColumn("Process_priv", "N");
    setColumn("File_priv", "N");
    setColumn("References_priv", "N");
    setColumn("Index_priv", "N");
    setColumn("Super_priv", "N");
    setColumn("Create_tmp_table_priv", "N");
    setColumn("Lock_tables_priv", "Y");
    
    setColumn("Repl_slave_priv", "Y");
    setColumn("Repl_client_priv", "Y");
    setColumn("Create_view_priv", "N");
    setColumn("Create_routine_priv", "N");
    setColumn("Alter_routine_priv", "N");
    setColumn("Event_priv", "N");
    setColumn("Trigger_priv", "N");
    
    // Zero in these max_* limit columns, by MySQL convention, means no limit.
    setColumn("max_questions", Integer.valueOf(0));
    setColumn("max_updates", Integer.valueOf(0));
    setColumn("max_connections", Integer.valueOf(0));
    setColumn("max_user_connections", Integer.valueOf(0));
    
    setColumn("plugin", "mysql_native_password");
    setColumn("password_expired", "N");
    setColumn("account_locked", "N");
    
    setColumn("Create_Tablespace_priv", "N");
    // All columns are set before the base implementation runs, and its result is returned.
    return super.createDefaultPrivileges();
  }
}
