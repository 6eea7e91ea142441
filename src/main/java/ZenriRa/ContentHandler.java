/*
 * Callbacks a parser drives as it reads markup; all return nothing, so a handler keeps whatever it
 * builds in its own state.
 */
package ZenriRa;

/**
 * Receives the events of an XmlParser, in document order.
 */
public interface ContentHandler
{
    void appendText(String data);

    void onComment(String data);

    void onEndDocument(String data);

    /**
     * Start and end take the same arguments, so each end can be matched to its start by name.
     */
    void onStartElement(String uri, String localName, String name, boolean hasProperties);

    void onEndElement(String uri, String localName, String name, boolean hasProperties);

    void onError(int column, String data);

    void onAttributes(String name, String[] attributes);

    void onEntity(String data);

    void onCdata(String data);

    void onInstruction(String data);

    void onWarning(String data, String data2);

    void onIgnorable(String data, String data2);
}
