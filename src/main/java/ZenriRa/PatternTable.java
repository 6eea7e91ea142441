package ZenriRa;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import javax.xml.parsers.DocumentBuilderFactory;
import org.xml.sax.InputSource;

/**
 * The named values of an XML text. compile parses the text; matchesAny then looks up an element by
 * a path of steps split by "/", each a name or "*" with optional 1-based indexes such as "tag[2]".
 * A path starting with "/" is read from the document and makes the element found the current row,
 * whose child elements are the table's entries (keyAt, valueAt); any other path is read from the
 * current row. currentValue is the text of the last element found.
 */
class PatternTable {
  private boolean ignoreCase;
  private String pattern;
  private org.w3c.dom.Node document;
  private org.w3c.dom.Node row;
  private org.w3c.dom.Node hit;
  private List<org.w3c.dom.Node> entries = new ArrayList<org.w3c.dom.Node>();

  public void setIgnoreCase(boolean ignoreCase) {
    this.ignoreCase = ignoreCase;
  }

  public void setPattern(String source) {
    this.pattern = source;
  }

  public void compile() {
    try {
      document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(pattern)));
    } catch (Exception e) {
      throw new IllegalArgumentException("The stored value is not well-formed XML: " + e.getMessage(), e);
    }
    row = document;
    entries = children(row, "*");
    hit = null;
  }

  public int size() {
    return entries.size();
  }

  public String keyAt(int i) {
    return entries.get(i).getNodeName();
  }

  public String valueAt(int i) {
    return entries.get(i).getTextContent();
  }

  public boolean matchesAny(String path) {
    boolean absolute = path.startsWith("/");
    org.w3c.dom.Node node = absolute ? document : row;
    for (String step : (absolute ? path.substring(1) : path).split("/")) {
      int open = step.indexOf('[');
      List<org.w3c.dom.Node> found = children(node, open < 0 ? step : step.substring(0, open));
      if (open >= 0) {
        // each index picks one of the elements left by the name and the indexes before it
        for (String index : step.substring(open + 1, step.length() - 1).split("\\]\\[")) {
          int n = Integer.parseInt(index.trim());
          found = n >= 1 && n <= found.size() ? found.subList(n - 1, n) : new ArrayList<org.w3c.dom.Node>();
        }
      }
      if (found.isEmpty()) {
        return false;
      }
      node = found.get(0);
    }
    if (absolute) {
      row = node;
      entries = children(row, "*");
    }
    hit = node;
    return true;
  }

  public String currentValue() {
    return hit == null ? null : hit.getTextContent();
  }

  private List<org.w3c.dom.Node> children(org.w3c.dom.Node parent, String name) {
    List<org.w3c.dom.Node> list = new ArrayList<org.w3c.dom.Node>();
    for (org.w3c.dom.Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
      if (n.getNodeType() == org.w3c.dom.Node.ELEMENT_NODE && (name.equals("*") || (ignoreCase ? name.equalsIgnoreCase(n.getNodeName()) : name.equals(n.getNodeName())))) {
        list.add(n);
      }
    }
    return list;
  }
}
