package ZenriRa;

import java.util.Vector;

/**
 * A node of an editable JSON tree: an object's members or an array's elements are its children,
 * a plain value is its text. Strings hold their text unescaped until it is written.
 */
public class ValueNode {
    public static final int OBJECT = 0;
    public static final int NUMBER = 1;
    public static final int STRING = 2;
    public static final int BOOLEAN = 3;
    public static final int ARRAY = 4;
    public static final int NULL = 5;

    public String name;
    public String value;
    public int type;
    public Vector<ValueNode> children = new Vector<>();

    public ValueNode(String name, int type) {
        this.name = name;
        this.type = type;
    }
}
