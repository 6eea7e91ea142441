package ZenriRa;

import java.util.ArrayList;
import java.util.List;

/**
 * One change of a sync block: a table with the column values before and after the change.
 */
public class SyncChange
{
    public boolean upsert;
    public String tableName = "";
    public String catalog;
    public String schema;
    public boolean qualified;
    public List<ColumnValue> beforeValues = new ArrayList<ColumnValue>();
    public List<ColumnValue> afterValues = new ArrayList<ColumnValue>();
}
