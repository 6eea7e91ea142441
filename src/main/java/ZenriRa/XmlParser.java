package ZenriRa;

import java.io.StringReader;
import java.util.Hashtable;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamReader;

/**
 * Reads XML text with the JDK's StAX parser and hands each event to a ContentHandler. Text is
 * coalesced, CDATA included, so each text node arrives in one appendText call. Element and
 * attribute names keep their prefixes. While onStartElement runs, the attribute accessors describe
 * that element; line and getColumn give the position of the current event.
 */
public class XmlParser
{
    public int line;
    private int column;
    private ContentHandler handler;
    private Hashtable<String, String> settings = new Hashtable<String, String>();
    private XMLStreamReader reader;

    // the context object is not used by this parser
    public XmlParser(ContentHandler handler, Object context)
    {
        this.handler = handler;
    }

    public void reset()
    {
        this.line = 0;
        this.column = 0;
        this.reader = null;
    }

    /**
     * Stores one "Name=Value" setting.
     */
    public void configure(String setting)
    {
        int idx = setting.indexOf('=');
        this.settings.put(setting.substring(0, idx).trim(), setting.substring(idx + 1).trim());
    }

    public void parse(String text) throws Exception
    {
        XMLInputFactory factory = XMLInputFactory.newInstance();
        factory.setProperty(XMLInputFactory.IS_NAMESPACE_AWARE, false);
        factory.setProperty(XMLInputFactory.IS_COALESCING, true);
        this.reader = factory.createXMLStreamReader(new StringReader(text));
        try
        {
            while (this.reader.hasNext())
            {
                int event = this.reader.next();
                this.line = this.reader.getLocation().getLineNumber();
                this.column = this.reader.getLocation().getColumnNumber();
                switch (event)
                {
                    case XMLStreamConstants.START_ELEMENT:
                        this.handler.onStartElement("", this.reader.getLocalName(), this.reader.getLocalName(), this.reader.getAttributeCount() > 0);
                        break;
                    case XMLStreamConstants.END_ELEMENT:
                        this.handler.onEndElement("", this.reader.getLocalName(), this.reader.getLocalName(), false);
                        break;
                    case XMLStreamConstants.CHARACTERS:
                    case XMLStreamConstants.CDATA:
                    case XMLStreamConstants.SPACE:
                        this.handler.appendText(this.reader.getText());
                        break;
                    case XMLStreamConstants.COMMENT:
                        this.handler.onComment(this.reader.getText());
                        break;
                    case XMLStreamConstants.PROCESSING_INSTRUCTION:
                        this.handler.onInstruction(this.reader.getPITarget() + " " + this.reader.getPIData());
                        break;
                    case XMLStreamConstants.END_DOCUMENT:
                        this.handler.onEndDocument("");
                        break;
                    default:
                        break;
                }
            }
        }
        finally
        {
            this.reader.close();
        }
    }

    public int getColumn()
    {
        return this.column;
    }

    public int getAttributeCount()
    {
        return this.reader.getAttributeCount();
    }

    public String getAttributeName(int i)
    {
        return this.reader.getAttributeLocalName(i);
    }

    public String getAttributeValue(int i)
    {
        return this.reader.getAttributeValue(i);
    }

    /**
     * Value of the named attribute of the current element, or null if it has none.
     */
    public String getAttribute(String name)
    {
        for (int i = 0; i < getAttributeCount(); i++)
        {
            if (getAttributeName(i).equals(name))
            {
                return getAttributeValue(i);
            }
        }
        return null;
    }
}
