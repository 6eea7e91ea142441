package ZenriRa;

import java.util.ArrayList;
import java.util.List;

/**
 * INSERT INTO t (cols) VALUES (...), ... or INSERT INTO t (cols) SELECT .... The projections are
 * the first row; with a source SELECT they name the columns and hold no value.
 */
public class InsertStatement extends SqlStatement {
    final List<List<Projection>> rows = new ArrayList<List<Projection>>();

    public List<List<Projection>> getRows() {
        return this.rows;
    }
}
