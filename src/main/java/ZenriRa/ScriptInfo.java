/*
 * Parses a script's text as XML with the platform's DOM parser, then walks every element under the
 * root in document order and files each recognised tag into one of the tables below, skipping all
 * other tags. attributes() copies an element's attributes, so keys stay lower case while values
 * stay as written. If the script does not parse, read throws a metadata error and returns nothing.
 */
package ZenriRa;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import javax.xml.parsers.DocumentBuilderFactory;
import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * What a catalogue script declares: the attributes of its rsb:info (title, description, other:*),
 * its attr columns, inputs and outputs, the op each method calls ("" for a call outside any
 * method) and the values it sets with rsb:set. Attribute names are kept in lower case.
 */
public class ScriptInfo {
    final Hashtable<String, String> info = new Hashtable<>();
    final List<Hashtable<String, String>> columns = new ArrayList<>();
    final List<Hashtable<String, String>> inputs = new ArrayList<>();
    final List<Hashtable<String, String>> outputs = new ArrayList<>();
    /**
     * Keyed by upper-cased method name, so SelectPlan's lookup of "GET" matches however the script
     * spells the method.
     */
    final Hashtable<String, String> ops = new Hashtable<>();
    final Hashtable<String, String> sets = new Hashtable<>();

    static ScriptInfo read(String script) throws MetadataException {
        ScriptInfo result = new ScriptInfo();
        Element root;
        try {
            root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new ByteArrayInputStream(script.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
        } catch (Exception ex) {
            // Any parser or setup failure is rethrown as a metadata error that carries the cause's
            // message.
            throw ErrorBuilder.create(0, ErrorCategory.METADATA, "The script could not be read: {0}", new Object[] {ConfigUtil.getMessage(ex)});
        }
        // The "*" wildcard lists every descendant at any depth, but not the root itself.
        NodeList elements = root.getElementsByTagName("*");
        for (int i = 0; i < elements.getLength(); i++) {
            Element element = (Element) elements.item(i);
            // The factory is left namespace-unaware, so tags match by their literal prefixed
            // names, such as rsb:info.
            switch (element.getTagName()) {
                case "rsb:info":
                    // Several rsb:info elements merge, and a later one overwrites an attribute of
                    // the same name.
                    result.info.putAll(attributes(element));
                    break;
                case "attr":
                    result.columns.add(attributes(element));
                    break;
                case "input":
                    result.inputs.add(attributes(element));
                    break;
                case "output":
                    result.outputs.add(attributes(element));
                    break;
                case "rsb:set":
                    result.sets.put(element.getAttribute("attr").toLowerCase(), element.getAttribute("value"));
                    break;
                case "rsb:call":
                case "rsb:push":
                    if (element.hasAttribute("op")) {
                        Node parent = element.getParentNode();
                        // Only the direct parent is checked: a call directly under the root, or
                        // under an element with no method attribute, is filed under "".
                        String method = parent instanceof Element && parent != root ? ((Element) parent).getAttribute("method") : "";
                        // putIfAbsent keeps the first op each method names in document order: two
                        // GET calls with op="a" and then op="b" leave GET mapped to a.
                        result.ops.putIfAbsent(method.toUpperCase(), element.getAttribute("op"));
                    }
                    break;
                default:
                    break;
            }
        }
        return result;
    }

    private static Hashtable<String, String> attributes(Element element) {
        Hashtable<String, String> values = new Hashtable<>();
        NamedNodeMap attributes = element.getAttributes();
        for (int i = 0; i < attributes.getLength(); i++) {
            values.put(attributes.item(i).getNodeName().toLowerCase(), attributes.item(i).getNodeValue());
        }
        return values;
    }
}
