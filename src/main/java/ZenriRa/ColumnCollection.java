package ZenriRa;

import java.util.ArrayList;

/**
 * An ordered list of columns.
 */
public class ColumnCollection<T> extends ArrayList<T> {
}
