/*
 * Abstract store of named sections and tables, where subclasses supply lookup and storage. The
 * four setters find an entry by name and change one value under a per-instance lock, doing nothing
 * when the name is not found.
 */
package ZenriRa;

public abstract class PropertyStore {
  /**
   * Only the setters below take this lock; the abstract methods are not guarded by it here.
   */
  private final Object lock = new Object();

  public abstract void putSection(Section section);

  public abstract String[] listSections();

  public abstract Section getSection(String name);
  public abstract String[] listNames() throws Exception;

  public abstract void putTable(Table table);

  public abstract Table getTable(String name);

  public void setSectionInt(String sectionName, String optionName, int optionValue) throws Exception {
    synchronized (this.lock) {
      // Lookup and update happen under one hold of the lock, so no other setter on this store runs
      // between them.
      Section section = this.getSection(sectionName);
      if (null == section) return;
      section.setInt(optionName, optionValue);
    }
  }

  public void setSectionValue(String sectionName, String optionName, Value optionValue) throws Exception {
    synchronized (this.lock) {
      Section section = this.getSection(sectionName);
      if (null == section) return;
      section.setValue(optionName, optionValue);
    }
  }

  public void setTableInt(String tableName, int optionValue) throws Exception {
    synchronized (this.lock) {
      Table table = this.getTable(tableName);
      if (null == table) return;
      table.setInt(optionValue);
    }
  }

  public void setTableValue(String tableName, Value optionValue) {
    synchronized (this.lock) {
      Table table = this.getTable(tableName);
      if (null == table) return;
      table.setValue(optionValue);
    }
  }
}
