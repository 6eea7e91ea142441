package ZenriRa;

import org.junit.jupiter.api.Test;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class AccessCheckedNodeTest {
    /** An expression node on a column; the walker that makes real ones is the engine's. */
    private static SqlExpressionNode node(String column) {
        return (SqlExpressionNode) Proxy.newProxyInstance(SqlExpressionNode.class.getClassLoader(), new Class<?>[] {SqlExpressionNode.class},
                (proxy, method, args) -> method.getName().equals("getColumn") ? new ColumnRef(null, column) : null);
    }

    private static NodeContext right(String value, List<String> values) {
        return new NodeContext() {
            public void beginScope() {
            }

            public void endScope() {
            }

            public List<String> getValues(boolean direction) {
                return values;
            }

            public String getValue(boolean direction) {
                return value;
            }

            public SqlExpressionNode[] getNodes(boolean direction) {
                return new SqlExpressionNode[] {node("value")};
            }
        };
    }

    /** A check on a column of the users table, whose id takes IN lists of at most 100 values. */
    private static AccessCheckedNode check(String column, String operator, boolean active) {
        RuleEngine engine = new RuleEngine(new Comparison(new ColumnRef(null, column), operator, null));
        return new AccessCheckedNode(engine, new ColumnRef(null, column), null, new Policy(new ObjectPermissionFilter(), "users", active), false, true);
    }

    @Test
    void appliesOnlyToItsOwnColumnAndNotToADeniedLeftSide() {
        assertFalse(check("name", "=", false).isApplicable(node("code"), false));
        assertTrue(check("name", "=", false).isApplicable(node("NAME"), true));
        AccessCheckedNode denied = check("name", "=", true);
        assertFalse(denied.isApplicable(node("name"), true));
        assertEquals(Arrays.asList(Diagnostics.ACCESS_DENIED), denied.evaluator.diagnostics);
    }

    @Test
    void unrestrictedComparisonSendsTheQuotedColumnAndValueAndKeepsAFilter() throws Exception {
        AccessCheckedNode check = check("name", "=", false);
        Result result = check.evaluateNode(node("name"), right("= 'Sato'", null), true, true);
        assertEquals("\"name\" = 'Sato'", result.sql);
        assertEquals(2, result.filter.nodes.size());
        assertEquals(Arrays.asList(result.filter), check.getFilters());
    }

    @Test
    void missingValueGivesFalse() throws Exception {
        AccessCheckedNode check = check("name", "=", false);
        Result result = check.evaluateNode(node("name"), right(null, null), true, true);
        assertEquals("FALSE", result.sql);
        assertNull(result.filter);
        assertTrue(check.isNull);
    }

    @Test
    void restrictedInValuesAreSplitIntoListsOfTheLimit() throws Exception {
        List<String> values = new ArrayList<>();
        for (int i = 1; i <= 250; i++) {
            values.add(String.valueOf(i));
        }
        String sql = check("id", "IN", false).evaluateNode(node("id"), right(null, values), true, true).sql;
        assertEquals(3, sql.split(" IN \\(").length - 1);
        assertTrue(sql.startsWith("(\"id\" IN (1, 2, "), sql);
        assertTrue(sql.contains(", 100) OR \"id\" IN (101, ") && sql.endsWith(", 250))"), sql);
    }
}
