package ZenriRa;

import java.io.StringReader;
import java.util.LinkedHashMap;
import java.util.Map;
import javax.xml.parsers.DocumentBuilderFactory;
import org.xml.sax.InputSource;

/**
 * A message part held as XML text. parse splits it into named fields: each element without child
 * elements is a field named by its path below the root element (e.g. "sender/Id"), holding its
 * trimmed text; the first element wins when a path repeats. selectField makes a field current for
 * getFieldValue.
 */
public class MessageBase {
    protected final Object lock = new Object();
    private final Object parent;
    private final Object owner;
    private boolean dirty;
    private String text = "";
    private Map<String, String> fields = new LinkedHashMap<String, String>();
    private String selected;

    public MessageBase(Object parent, Object owner) {
        this.parent = parent;
        this.owner = owner;
    }

    public void reset() {
        synchronized (lock) {
            text = "";
            fields.clear();
            selected = null;
            dirty = false;
        }
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void parse() {
        synchronized (lock) {
            fields.clear();
            selected = null;
            try {
                org.w3c.dom.Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                        .parse(new InputSource(new StringReader(text))).getDocumentElement();
                addFields(root, "");
            } catch (Exception e) {
                throw new IllegalArgumentException("The message text is not well-formed XML: " + e.getMessage(), e);
            }
        }
    }

    private void addFields(org.w3c.dom.Element element, String path) {
        boolean leaf = true;
        for (org.w3c.dom.Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof org.w3c.dom.Element) {
                leaf = false;
                addFields((org.w3c.dom.Element) n, path + n.getNodeName() + "/");
            }
        }
        if (leaf && path.length() > 0) {
            fields.putIfAbsent(path.substring(0, path.length() - 1), element.getTextContent().trim());
        }
    }

    public boolean hasField(String name) {
        return fields.containsKey(name);
    }

    public void selectField(String name) {
        selected = name;
    }

    public String getFieldValue() {
        return fields.get(selected);
    }
}
