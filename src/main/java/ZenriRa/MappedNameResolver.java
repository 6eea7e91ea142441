/*
 * Row cursor that answers name checks, value reads, sizes and name lookups from a case-insensitive
 * pattern table, which parseFlags builds from the mapped name. The match mode read from the
 * options decides how lookup resolves a name: 1 uses the table only, 2 uses the base lookup only,
 * and 0 tries the table first and falls back to the base lookup. Group sizes are kept as
 * two-element counters keyed by group id.
 */
package ZenriRa;

import java.util.Hashtable;

/**
 * Resolves names of mapped items.
 */
class MappedNameResolver extends AbstractRowCursor {

    /**
     * 0 means table then base lookup, 1 means table only, and 2 means base only. Any other value
     * enables neither, so lookup returns null.
     */
    private int matchMode;
    private PatternTable lookupTable;

    public MappedNameResolver(ResultSource uniqueItem, int propertyComplexId, RowSet options) throws Exception {
        super(uniqueItem, propertyComplexId, options);
        this.matchMode = RowSetUtil.getMatchMode(options);
    }

    private boolean usesTable() {
        return matchMode == 1 || matchMode == 0;
    }

    private boolean usesBaseLookup() {
        return matchMode == 2 || matchMode == 0;
    }

    /**
     * Returns the value of the first table entry whose key matches the given name.
     */
    private String decode(String mappedName) {
        // Linear scan with keys compared ignoring case; when keys are duplicated, the first one
        // wins.
        for (int i = 0; i < lookupTable.size(); i++) {
            if (ConfigUtil.equalsIgnoreCase(mappedName, lookupTable.keyAt(i))) {
                return lookupTable.valueAt(i);
            }
        }
        return null;
    }

    @Override
    protected String normalizeName(String path) {
        return ConfigUtil.isEmpty(path) ? "/*/*" : path;
    }

    @Override
    protected void onReset(boolean reset) throws Exception {
        // The table is dropped only on reset. checkKey and lookup cope with a null table, but
        // readValue, size and nameAt need parseFlags first.
        if (reset) {
            lookupTable = null;
        }
    }

    @Override
    protected boolean checkKey(String mappedName, int index) {
        // The name is combined with the index through indexedName before matching; the result is
        // false while no table exists.
        return lookupTable != null && lookupTable.matchesAny(indexedName(mappedName, index, true));
    }

    @Override
    protected String readValue(String realName) throws Exception {
        return lookupTable.matchesAny(realName) ? lookupTable.currentValue() : null;
    }

    @Override
    protected int size() {
        return lookupTable.size();
    }

    @Override
    protected String nameAt(int i) {
        return lookupTable.keyAt(i);
    }

    @Override
    protected boolean[] parseFlags(String mappedName, String path) {
        lookupTable = new PatternTable();
        lookupTable.setIgnoreCase(true);
        lookupTable.setPattern(mappedName);
        lookupTable.compile();
        // A path ending in ] counts as an array. Its first flag is the negation of that, and the
        // second is always false, so /a/b[1] gives {false, false}.
        boolean isArray = path.trim().endsWith("]") ? true : false;
        return new boolean[]{!isArray, false};
    }


    @Override
    protected String lookup(String realName) {
        if (lookupTable == null) {
            return null;
        }
        String mappedName = null;
        if (usesTable()) {
            mappedName = decode(realName);
        }
        // The base lookup runs only if the table yielded nothing or an empty name, which in mode 0
        // makes it the fallback.
        if (ConfigUtil.isEmpty(mappedName) && usesBaseLookup()) {
            mappedName = super.lookup(realName);
        }
        return mappedName;
    }

    @Override
    protected void fillGroup(String groupID, Hashtable<String, int[]> sizes) {
        // A new group starts at {1, 0}, and each call increments only the second counter. The
        // first call for g stores {1, 1} and the second {1, 2}.
        int[] counters = sizes.containsKey(groupID) ? sizes.get(groupID) : new int[]{1, 0};
        counters[1]++;
        // put new counters.
        sizes.put(groupID, counters);
    }
}
