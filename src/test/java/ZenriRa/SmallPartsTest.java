package ZenriRa;

import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class SmallPartsTest {
    @Test
    void guardsAreOpenOnlyWhileTheirSessionIsSetAndOpen() {
        boolean[] closed = {false};
        ResultTarget target = new ResultTarget(new Context());
        QueryStateHandler query = new QueryStateHandler(new Context());
        StatementStateHandler statement = new StatementStateHandler(new Context());
        assertFalse(target.isAvailable());
        assertFalse(query.isOpen());
        assertFalse(statement.isOpen());
        target.setTarget(() -> closed[0]);
        query.setSession(() -> closed[0]);
        statement.setSession(() -> closed[0]);
        assertTrue(target.isAvailable() && query.isOpen() && statement.isOpen());
        closed[0] = true;
        assertFalse(target.isAvailable() || query.isOpen() || statement.isOpen());
    }

    public static class Factory {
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
        assertThrows(NoSuchMethodException.class, () -> new StoreProxy(new Object()));
    }

    @Test
    void typeFilterMapIncludesTheKeysItHolds() {
        TypeFilterMap map = new TypeFilterMap(new ParseContext());
        TypeKey held = new TypeKey();
        map.put(held, "x");
        assertTrue(map.includes(held));
        assertFalse(map.includes(new TypeKey()));
    }

    @Test
    void resourceTextIsEmptyWithoutACatalogue() {
        assertEquals("", ResourceText.lookup("greeting", "Hello"));
    }
}
