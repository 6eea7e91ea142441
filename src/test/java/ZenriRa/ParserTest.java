/*
 * Checks Parser.parse, which turns one SQL statement into an OperationRequest holding a typed
 * statement tree, its ? parameters and its paging. The select test walks the WHERE tree to show
 * grouping and the NOT forms. INSERT, UPSERT and UPDATE carry column-value pairs as projections,
 * EXEC and CALL keep named and positional arguments, and syntax errors give a position counted
 * from 1.
 */
package ZenriRa;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.junit.jupiter.api.Test;

class ParserTest {

  @Test
  void selectReadsBackEveryClause() throws Exception {
    // Mixes bracket and backtick quoting, an alias without AS, a negative decimal and three NOT
    // forms, and toSql must give back exactly this text.
    String select = "select [Record Id] AS id, t.Name n, count(*) FROM Kintone.`Apps`"
        + " WHERE (a = 'it''s' OR 5 < b) AND NOT c LIKE '%x%' AND d NOT IN (1, -2.5) AND e IS NOT NULL"
        + " AND f NOT LIKE 'y' ORDER BY a DESC, t.b LIMIT 10 OFFSET 20";
    // The trailing blank and semicolon are accepted and left out of the statement text.
    OperationRequest request = Parser.parse(select + " ;");
    assertEquals(OperationType.SELECT, request.getType());
    SelectStatement statement = request.getSelect();
    // For a SELECT, the definition and the select statement are one object.
    assertSame(statement, request.getDefinition());
    assertEquals("Apps", statement.getTable().getName());
    assertEquals("Kintone", statement.getTable().getSchema());
    List<Projection> columns = statement.getProjections();
    assertEquals("Record Id", columns.get(0).getName());
    assertEquals("id", columns.get(0).getAlias());
    assertEquals("t", ((ColumnRef) columns.get(1).getExpression()).getTableName());
    assertEquals("n", columns.get(1).getAlias());
    // count(*) becomes a Selection whose alias is the upper-cased function name COUNT and whose
    // argument is a Wildcard.
    Selection count = (Selection) columns.get(2);
    assertEquals("COUNT", count.getAlias());
    assertTrue(count.getArguments().get(0) instanceof Wildcard);

    // AND and OR group to the left, NOT binds tighter than AND, parentheses win
    Conjunction top = (Conjunction) statement.getWhere();
    // The five conditions group as ((((C1 AND C2) AND C3) AND C4) AND C5), so the walk starts at
    // the last condition on the right and moves left.
    Comparison notLike = (Comparison) top.getRight();
    // f NOT LIKE 'y' is a NegatedComparison, NOT c LIKE '%x%' is a Negation around a plain LIKE,
    // and d NOT IN is an ordinary Comparison whose operator is NOT IN.
    assertTrue(notLike instanceof NegatedComparison);
    assertEquals("NOT LIKE", notLike.getOperator());
    Comparison isNot = (Comparison) ((Conjunction) top.getLeft()).getRight();
    assertEquals("IS NOT", isNot.getOperator());
    // NULL becomes a ConstantValue of kind NULL on the right of IS NOT.
    assertEquals(ValueKind.NULL, ((ConstantValue) isNot.getRight()).getValue().getKind());
    Conjunction firstThree = (Conjunction) ((Conjunction) top.getLeft()).getLeft();
    Comparison notIn = (Comparison) firstThree.getRight();
    assertEquals("NOT IN", notIn.getOperator());
    assertFalse(notIn instanceof NegatedComparison);
    // The IN list is an Aggregate of constants, and -2.5 keeps its sign as part of the number
    // text.
    assertEquals("-2.5", ((Aggregate) notIn.getRight()).getItems()[1].getValue().getString(null));
    Conjunction firstTwo = (Conjunction) firstThree.getLeft();
    assertEquals("LIKE", ((Comparison) ((Negation) firstTwo.getRight()).getOperand()).getOperator());
    Conjunction or = (Conjunction) firstTwo.getLeft();
    assertEquals(LogicalOperator.Or, or.getOperator());
    assertEquals("it's", ((ConstantValue) ((Comparison) or.getLeft()).getRight()).getValue().getString(null));
    // 5 < b keeps the constant on the left; the parser does not swap the sides.
    Comparison reversed = (Comparison) or.getRight();
    assertEquals(ValueKind.NUMBER, ((ConstantValue) reversed.getLeft()).getValue().getKind());
    assertEquals("b", ((ColumnRef) reversed.getRight()).getName());

    assertEquals("a", statement.getOrderBy().get(0).getName());
    assertTrue(statement.getOrderBy().get(0).isDescending());
    assertFalse(statement.getOrderBy().get(1).isDescending());
    assertEquals(10, statement.getLimit());
    // The offset is also reachable through the request's paging object.
    assertEquals(20, request.getPaging().getOffset());
    assertEquals(select, statement.toSql());

    SelectStatement plain = Parser.parse("SELECT * FROM t OFFSET 5").getSelect();
    // Without LIMIT the limit is -1, and OFFSET may stand alone.
    assertEquals(-1, plain.getLimit());
    assertEquals(5, plain.getOffset());
    assertNull(plain.getWhere());
    assertTrue(plain.getProjections().get(0).getExpression() instanceof Wildcard);
  }

  @Test
  void writesGivePairsAsProjections() throws Exception {
    // Each VALUES tuple is a row, and the projections pair the column list with the first row's
    // values, so b holds 1.
    OperationRequest insert = Parser.parse("INSERT INTO t (a, b) VALUES ('x', 1), (TRUE, NULL)");
    assertNull(insert.getUpdate());
    assertEquals(2, insert.getInsert().getRows().size());
    Projection b = insert.getInsert().getProjections().get(1);
    assertEquals("b", b.getName());
    assertEquals("1", ((ConstantValue) b.getExpression()).getValue().getString(null));
    // TRUE reads back as the lower-case string true.
    assertEquals("true", ((ConstantValue) insert.getInsert().getRows().get(1).get(0).getExpression()).getValue().getString(null));

    // INSERT with a SELECT keeps the inner query as its own statement, the same object that
    // getSelect returns, and toSql gives it back in the case it was written.
    OperationRequest copy = Parser.parse("insert into t (a) select x from s where y = 1");
    assertEquals("select x from s where y = 1", copy.getInsert().getSelect().toSql());
    assertSame(copy.getInsert().getSelect(), copy.getSelect());
    assertEquals("a", copy.getInsert().getProjections().get(0).getName());

    OperationRequest upsert = Parser.parse("UPSERT INTO t (k, v) VALUES (1, 'z')");
    // UPSERT is a separate kind of request, so getInsert is null.
    assertNull(upsert.getInsert());
    assertEquals("v", upsert.getUpsert().getProjections().get(1).getName());

    OperationRequest update = Parser.parse("UPDATE t SET a = 'q', b = 2 WHERE Id = 3");
    assertEquals(2, update.getUpdate().getProjections().size());
    assertEquals("=", ((Comparison) update.getUpdate().getWhere()).getOperator());
    assertNull(update.getUpdate().getSelect());

    OperationRequest delete = Parser.parse("DELETE FROM t WHERE Id IN (1, 2)");
    assertEquals(OperationType.DELETE, delete.getType());
    assertEquals(2, ((Aggregate) ((Comparison) delete.getDelete().getWhere()).getRight()).getItems().length);
    // A statement of only blanks and a semicolon gives an empty request rather than an error.
    assertTrue(Parser.parse(" ; ").isEmpty());
  }

  @Test
  void procedureCallsKeepNamedAndPositionalParameters() throws Exception {
    // EXEC with bare arguments and CALL with a parenthesised list give the same ExecStatement, and
    // the @ is dropped from each name.
    for (String sql : new String[] {"EXEC UpdateStatus @AppId = 5, @Action = 'go'", "CALL UpdateStatus(@AppId = 5, @Action = 'go')"}) {
      ExecStatement exec = (ExecStatement) Parser.parse(sql).getDefinition();
      assertEquals("UpdateStatus", exec.getTable().getName());
      assertEquals("Action", exec.getProjections().get(1).getName());
      assertEquals("go", ((ConstantValue) exec.getProjections().get(1).getExpression()).getValue().getString(null));
    }
    // A procedure name may carry a schema, and positional arguments have a null name.
    OperationRequest call = Parser.parse("call Kintone.DeployApps(5, 'x')");
    assertEquals(OperationType.EXECUTE, call.getType());
    assertNull(call.getDefinition().getProjections().get(0).getName());
    assertEquals(0, Parser.parse("EXECUTE AppsDeployStatus").getDefinition().getProjections().size());
  }

  @Test
  void parametersAreBoundInTextOrder() throws Exception {
    // Parameters are collected in the order their ? marks appear, across SET and WHERE, and have
    // kind UNKNOWN until a value is set.
    OperationRequest request = Parser.parse("UPDATE t SET a = ? WHERE b IN (?, ?)");
    List<ConstantValue> parameters = request.getParameters();
    assertEquals(3, parameters.size());
    assertEquals(ValueKind.UNKNOWN, parameters.get(0).getValue().getKind());
    // Setting a value on a parameter changes the node in the tree, so the statement sees the bound
    // value without being parsed again.
    parameters.get(0).setValue(new ScalarValue(ValueKind.STRING, "new"));
    parameters.get(2).setValue(new ScalarValue(ValueKind.NUMBER, "7"));
    assertEquals("new", ((ConstantValue) request.getUpdate().getProjections().get(0).getExpression()).getValue().getString(null));
    assertEquals("7", ((Aggregate) ((Comparison) request.getUpdate().getWhere()).getRight()).getItems()[1].getValue().getString(null));
  }

  @Test
  void syntaxErrorsNameTheirPosition() {
    // Positions count characters from 1, so FRM, starting at the sixteenth character, is reported
    // at 16.
    assertEquals("Syntax error at position 16 near 'FRM': expected FROM.",
        assertThrows(MetadataException.class, () -> Parser.parse("SELECT a, b, c FRM t")).getMessage());
    // A VALUES row shorter than the column list fails at its closing parenthesis, position 31.
    assertEquals("Syntax error at position 31 near ')': expected ','.",
        assertThrows(MetadataException.class, () -> Parser.parse("INSERT INTO t (a, b) VALUES (1)")).getMessage());
    // Text that ends early is reported at 27, one past its 26 characters, as the end of the
    // statement.
    assertEquals("Syntax error at position 27 near end of statement: expected a value.",
        assertThrows(MetadataException.class, () -> Parser.parse("DELETE FROM t WHERE a IN (")).getMessage());
    // An unterminated string is reported at its opening quote, position 8.
    assertTrue(assertThrows(MetadataException.class, () -> Parser.parse("SELECT 'open FROM t")).getMessage().contains("position 8"));
  }
}
