/*
 * Unit checks of small helpers that need no server. They cover guards that stay open only while a
 * supplied closed-check reads false, a store proxy that opens stores through a factory's getStore,
 * and key lookup in a TypeFilterMap. They also check that an empty ResourceText comes back without
 * a catalogue, that PropertyStore sets only sections and tables it finds, and that a
 * DelegatingSession forwards log lines until it is released.
 */
package ZenriRa;

import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class SmallPartsTest {
    @Test
    void guardsAreOpenOnlyWhileTheirSessionIsSetAndOpen() {
        // An array because a lambda can capture only effectively final locals, while its element
        // can still change later.
        boolean[] closed = {false};
        ResultTarget target = new ResultTarget(new Context());
        QueryStateHandler query = new QueryStateHandler(new Context());
        StatementStateHandler statement = new StatementStateHandler(new Context());
        assertFalse(target.isAvailable());
        assertFalse(query.isOpen());
        assertFalse(statement.isOpen());
        // All three guards read the same flag, so flipping it once closes them all without calling
        // them.
        target.setTarget(() -> closed[0]);
        query.setSession(() -> closed[0]);
        statement.setSession(() -> closed[0]);
        assertTrue(target.isAvailable() && query.isOpen() && statement.isOpen());
        closed[0] = true;
        assertFalse(target.isAvailable() || query.isOpen() || statement.isOpen());
    }

    public static class Factory {
        /**
         * Records each DSN passed in, so the test can confirm the proxy called getStore.
         */
        final List<String> opened = new ArrayList<>();

        public Object getStore(String dsn) {
            opened.add(dsn);
            return "store:" + dsn;
        }
    }

    @Test
    void storeProxyOpensTheStoreThroughTheFactorysGetStore() throws Exception {
        Factory factory = new Factory();
        assertNotNull(new StoreProxy(factory).openStore("cache.db"));
        assertEquals(List.of("cache.db"), factory.opened);
        // An object with no getStore method is refused at construction with NoSuchMethodException.
        assertThrows(NoSuchMethodException.class, () -> new StoreProxy(new Object()));
    }

    @Test
    void typeFilterMapIncludesTheKeysItHolds() {
        TypeFilterMap map = new TypeFilterMap(new ParseContext());
        TypeKey held = new TypeKey();
        map.put(held, "x");
        assertTrue(map.includes(held));
        // A fresh TypeKey that was never put is not included.
        assertFalse(map.includes(new TypeKey()));
    }

    @Test
    void resourceTextIsEmptyWithoutACatalogue() {
        // Without a catalogue, the result is the empty string, not the "Hello" passed in.
        assertEquals("", ResourceText.lookup("greeting", "Hello"));
    }

    @Test
    void propertyStoreSetsOnlySectionsAndTablesItHas() throws Exception {
        List<String> set = new ArrayList<>();
        Section section = new Section() {
            public void setInt(String option, int value) {
                set.add(option + "=" + value);
            }

            public void setValue(String option, Value value) {
                set.add(option);
            }
        };
        PropertyStore store = new PropertyStore() {
            public void putSection(Section s) {
            }

            public String[] listSections() {
                return new String[] {"main"};
            }

            public Section getSection(String name) {
                return name.equals("main") ? section : null;
            }

            public String[] listNames() {
                return new String[0];
            }

            public void putTable(Table table) {
            }

            public Table getTable(String name) {
                return null;
            }
        };
        // getSection returns null for "other", so nothing is set and no exception is thrown; only
        // "main" receives Timeout=10.
        store.setSectionInt("other", "Timeout", 5);
        store.setSectionInt("main", "Timeout", 10);
        // getTable returns null for every name, so setting a value on a missing table does
        // nothing.
        store.setTableValue("missing", null);
        assertEquals(List.of("Timeout=10"), set);
    }

    @Test
    void delegatingSessionForwardsAtTheDelegatesLevelUntilReleased() {
        List<String> seen = new ArrayList<>();
        DelegateSession shared = new DelegateSession(2);
        DelegatingSession session = new DelegatingSession(shared, "SELECT 1");
        session.addHandler(seen::add);
        // A level-2 message with no context passes at the delegate's level 2 and is prefixed with
        // ConfigUtil.getDefault() and ": ".
        session.log(null, 2, "kept");
        // Level 3 is above the delegate's level 2, so this message is dropped.
        session.log(new LogContext("cache"), 3, "too detailed");
        // logMessage forwards the text with no prefix.
        session.logMessage("direct");
        assertEquals(List.of(ConfigUtil.getDefault() + ": kept", "direct"), seen);
        session.release();
        // A second release does not throw.
        session.release();
        shared.logMessage("after release");
        // After release, messages on the shared delegate no longer reach the handler, so the count
        // stays at 2.
        assertEquals(2, seen.size());
    }
}
