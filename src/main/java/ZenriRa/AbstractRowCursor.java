package ZenriRa;

import java.util.Hashtable;

/*
 * An abstract cursor that allows for positioning across rows stored within a result source.
 *
 */ 
abstract class AbstractRowCursor implements RowCursor {
  private ResultSource resultSource;
  private RowSet rowSet;
  private int rowIndex;
  private String columnName;
  private int rowId;
  private boolean started;
  private boolean exhausted;
  private boolean hasMore;
  private boolean hasCurrent;

  private ColumnCollection<ColumnInfo> pendingColumns;

  private Hashtable<String,int[]> groupIndexes = new Hashtable<String, int[]>();
  private Object[] ranges;
  /*
   * Creates a row cursor on the specified result source.
   */
  protected AbstractRowCursor(ResultSource resultSource, int rowId, 
      RowSet rowSet) throws Exception {
        this.resultSource = resultSource;
        this.rowId = rowId;
        columnName = normalizeName(RowSetUtil.getName(rowSet));
        this.rowSet = rowSet;
        started = false;
        pendingColumns = rowSet.getGroupColumns();
  }

  
  private boolean advance(int index) {
    int[] range;
    int low, high;
    
    // no grouped values: step to the next row
    if (ranges == null) {
      rowIndex++;
      return true;
    } 
    
    if (index >= ranges.length) { // exhausted all grouped values
      ranges = null; // reset grouped values
      if (!hasMore) {
        exhausted = true;  // nothing more to fetch
        return false;
      }
      else {
        rowIndex++;
        return true;
      }
    }
    else {
      range = (int[])ranges[index];
      high = range[1];
      low = range[0];
      if (++low <= high) {
        range[0] = low;
      }
      else { // exhausted range
        range[0] = 1;
        return advance(++index); // recursively call to the next if any
      }
    }
    return false;
  }
    
  private boolean start() throws Exception {
    
    if (rowId < 0) {
      return false;
    }
    rowIndex = 0;
    started = true;
    String fwd = (String) resultSource.get(rowId);
    if (ConfigUtil.isEmpty(fwd)) {
      hasCurrent = true;
      return true;
    }
    boolean[] flags = parseFlags(fwd, columnName);
    hasMore = flags[0];
    hasCurrent = flags[1];
    return true;
  }
  
  private void buildRanges() {

    groupIndexes.clear();
    int max = count();
    for (int i = 0; i < max; i++) {
      String key = keyAt(i);
      if (key != null) {
        key = key.toLowerCase();

        // if group by clause does not contain current key, do not add to range list
        boolean inGroups = false;
        for (ColumnInfo c : pendingColumns) {
          if (ConfigUtil.equalsIgnoreCase(c.name, key)) {
            inGroups = true;
            break;
          }
        }
        if (!inGroups) continue;
        
        addGroup(key, groupIndexes);
      }
    }
    
    ranges = new Object[groupIndexes.size()];
    int x = 0;
    for (String key : groupIndexes.keySet()) {
      int[] range = groupIndexes.get(key);
      ranges[x] = range;
      x++;
    }
  }
  
  protected String indexedName(String key, int index, boolean split) { 
    return split ? key + "[" + index + "]" : key;
  } 
  
  private boolean step() {
    
    if (!advance(0)) {
      return !exhausted;
    }

    try {
      if (!matches()) {
        if (!hasCurrent) {
          return false;
        }
        hasCurrent = false;
        return true;
      }
      buildRanges();
      return true;
    } catch (Exception e) {
      return false;
    }
  }
  
  private int count() {
    return size();
  }
  
  private String keyAt(int i) {
    return nameAt(i);
  }

  private String decode(String resolve) throws Exception {
    return readValue(resolve);
  }

  private boolean matches() {
    return checkKey(columnName, rowIndex);
  }
  
  private void addGroup(String k, Hashtable<String,int[]> ranges) {
    fillGroup(k, ranges);
  }
  protected abstract String normalizeName(String path);
  protected abstract boolean[] parseFlags(String mappedName, String colName);
  protected abstract void onReset(boolean reset) throws Exception;
  protected abstract String readValue(String name) throws Exception;
  protected abstract boolean checkKey(String key, int index);
  protected abstract int size();
  protected abstract String nameAt(int index);
  protected abstract void fillGroup(String key, Hashtable<String,int[]> ranges);
  /*
   * Value of the named column, using the current group index when the column is grouped.
   * @param name   the column name
   * @return   the value of the column, or null if it cannot be read
   */
  protected String lookup(String name) { 
    try {
	  String resolvedName = name;
      if (name  != null) {
        name = name.toLowerCase();
      }
      
      // extract resolved index name if grouping is involved
      if (groupIndexes.containsKey(name)) { 
        int[] range = groupIndexes.get(name);
        if (range[1] > 1) {
          resolvedName = indexedName(name, range[0], true);
        }
      }
      return decode(resolvedName);
    }
    catch (Exception e) {
      return null;
    }
    finally {
      matches();
    }
  }
  
  /*
   * Resets the cursor to the first row of the result source. When the flag is set,
   * the cursor is also marked as not started and its grouping state is cleared.
   * 
   */
  @Override
  public void reset(boolean started) throws Exception {
    if (started) {
      this.started = false;
      groupIndexes.clear();
      ranges = null;
    }
    exhausted = false;
    rowIndex = 0;
    onReset(started);
  }
    
  /*
   * Reads the next row from the result source.
   * @return   a boolean indicating if there is a row available to read
   * @throws Exception
   */
  @Override
  public boolean next() throws Exception {

    if (exhausted) {
      return false;
    }
    if (!started) {
      if (!start()) {
        return false;
      }
    }
    return step();
  }

  @Override
  public String getValue(String name) {
    return lookup(name);
  }
  @Override
  public boolean belongsTo(RowSet p) { 
    return rowSet == p;
  }
}
