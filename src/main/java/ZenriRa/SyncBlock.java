package ZenriRa;

import java.util.ArrayList;
import java.util.List;

/**
 * One <sync> block: its changes in document order. currentChange is the change being read.
 */
public class SyncBlock
{
    public SyncChange currentChange;
    private List<SyncChange> changes = new ArrayList<SyncChange>();

    public SyncChange addChange()
    {
        SyncChange change = new SyncChange();
        this.changes.add(change);
        return change;
    }

    public List<SyncChange> getChanges()
    {
        return this.changes;
    }
}
