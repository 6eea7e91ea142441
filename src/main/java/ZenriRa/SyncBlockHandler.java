/*
 * Parses the stored text on each getResults call, taking start, text and end callbacks from
 * XmlParser and building one SyncBlock per sync element with its before and after changes. The
 * first problem found is kept in error; after that, start and end callbacks do nothing, and
 * getResults throws it once parsing returns. Column text is gathered only inside a table element
 * and is reset after every end tag.
 */
package ZenriRa;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns a document of <sync> blocks into SyncBlock objects. Each block holds <before>/<after>
 * pairs, and each of those holds one table element whose children or attributes are column values.
 * parseState: 0 outside sync, 4 inside sync, 1 in before, 2 in after, 3 inside a
 * table element.
 */
public class SyncBlockHandler implements ContentHandler
{
    private String query = null;

    private int parseState;
    private Exception error;

    private String currentElement = "";
    private StringBuilder text;
    private String currentType = "";

    private XmlParser parser;

    private List<SyncBlock> syncs = new ArrayList<SyncBlock>();

    private SyncBlock currentSync = null;
    /**
     * Points into the current change's beforeValues or afterValues, whichever block the table
     * element sits in.
     */
    private List<ColumnValue> currentRows;

    public SyncBlockHandler(final String queryIn)
    {
        this.parser = new XmlParser(this, new Object());
        this.parser.reset();
        this.parser.configure("CacheContent=false");
        this.parseState = 0;

        this.query = queryIn;
        this.text = new StringBuilder();
    }

    /**
     * Each call parses the text again and appends to the same list, so blocks from earlier calls
     * are returned as well.
     */
    public SyncBlock[] getResults() throws Exception
    {
        this.parser.parse(this.query);

        if(this.error != null)
        {
            throw this.error;
        }

        return this.syncs.toArray(new SyncBlock[0]);
    }

    @Override
    public void appendText(String data) 
    {
        if (this.parseState == 3)
        {
            if(this.text == null)
            {
                this.text = new StringBuilder();
            }
            this.text.append(ConfigUtil.normalize(data));
        }
    }

    @Override
    public void onComment(String data) 
    {
    }

    @Override
    public void onEndElement(String uri, String localName, String name, boolean hasProperties) 
    {
        if(this.error != null)
        {
            return;
        }

        String element = stripPrefix(localName);

        // Closing a column element inside a table stores its gathered text, or an empty string if
        // none arrived, with the type attribute read at its start.
        if (this.parseState == 3 && element.equalsIgnoreCase(this.currentElement))
        {
            if(this.currentRows != null)
            {
                this.currentRows.add(new ColumnValue(this.currentElement, this.text == null ? "" : this.text.toString(), this.currentType));
            }
        }
        else if (element.equalsIgnoreCase("after"))
        {
            // Closing after clears the current change, so the next before or after starts a new
            // one.
            if(this.currentSync != null)
            {
                this.currentSync.currentChange = null;
            }
            this.parseState = 2;
        }
        else if (element.equalsIgnoreCase("before"))
        {
            // Closing before keeps the current change, so a following after fills that same
            // change.
            this.parseState = 1;
        }
        else if (element.equalsIgnoreCase("sync"))
        {
            this.currentSync = null;
            this.currentRows = null;
            this.parseState = 0;
        }

        this.text = null;
    }

    @Override
    public void onEndDocument(String data) 
    {
    }

    @Override
    public void onError(int column, String data) 
    {
    }

    @Override
    public void onAttributes(String name, String[] attributes) 
    {
    }

    @Override
    public void onEntity(String data) 
    {
    }

    @Override
    public void onCdata(String data) 
    {
    }

    @Override
    public void onInstruction(String data) 
    {
    }

    @Override
    public void onWarning(String data, String data2) 
    {
    }

    @Override
    public void onStartElement(String uri, String localName, String name, boolean hasProperties) 
    {
        if(this.error != null)
        {
            return;
        }

        String element = stripPrefix(localName);

        if (this.currentSync == null && (element.equalsIgnoreCase("after") || element.equalsIgnoreCase("before")))
        {
            this.error = new Exception("The <before> and <after> blocks must be contained in <sync> blocks. " + "Error Position: (" + this.parser.line + "," + this.parser.getColumn() + ").");
        }
        else if (element.equalsIgnoreCase("after"))
        {
            // An after directly following a before reuses that change; an after on its own gets a
            // new change.
            if(this.currentSync.currentChange == null)
            {
                this.currentSync.currentChange = this.currentSync.addChange();
            }
            this.parseState = 2;

            // Any attribute named isupsert with a true value marks the change as an upsert; once
            // set, it is not checked again.
            if(!this.currentSync.currentChange.upsert) 
            {
                for(int i = 0; i < this.parser.getAttributeCount(); i++)
                {
                    try
                    {
                        if(ConfigUtil.equalsIgnoreCase(attributeName(this.parser.getAttributeName(i)), "isupsert") && ConfigUtil.toBoolean(ConfigUtil.normalize(this.parser.getAttributeValue(i)), false))
                        {
                            this.currentSync.currentChange.upsert = true;
                            break;
                        }
                    }
                    catch(Exception ignored)
                    {
                    }
                }
            }
        }
        else if (element.equalsIgnoreCase("before"))
        {
            // A before always opens a new change.
            this.currentSync.currentChange = this.currentSync.addChange();
            this.parseState = 1;
        }
        else if (element.equalsIgnoreCase("sync"))
        {
            this.currentSync = new SyncBlock();
            this.syncs.add(this.currentSync);
            this.parseState = 4;
        }
        else if (this.parseState == 2 || this.parseState == 1)
        {
            // An element in state 1 or 2 with no open change, such as one following a closed after
            // block, is an error.
            if(this.currentSync.currentChange == null)
            {
                this.error = new Exception("The <before> and <after> blocks must be contained in <sync> blocks. More than one set of <before> and <after> blocks must appear in pairs. " + "Error Position: (" + this.parser.line + "," + this.parser.getColumn() + ").");
                return;
            }

            boolean qualifiedTable = false;
            String curTableName = this.currentSync.currentChange.tableName;

            // The qualified form needs an element named table, in lower case, with exactly the
            // attributes catalog, schema and name in that order: <table catalog="c" schema="s"
            // name="Orders"> sets the table name to Orders.
            if("table".equals(element) && this.parser.getAttributeCount() == 3 && "catalog".equals(attributeName(this.parser.getAttributeName(0))) && "schema".equals(attributeName(this.parser.getAttributeName(1))) && 
                    "name".equals(attributeName(this.parser.getAttributeName(2))))
            {
                qualifiedTable = true;
            }

            if(qualifiedTable)
            {
                this.currentSync.currentChange.catalog = ConfigUtil.normalize(this.parser.getAttributeValue(0));
                this.currentSync.currentChange.schema = ConfigUtil.normalize(this.parser.getAttributeValue(1));

                this.currentSync.currentChange.tableName = ConfigUtil.normalize(this.parser.getAttributeValue(2));
                this.currentSync.currentChange.qualified = true;
            }
            else if(curTableName.length() == 0)
            {
                this.currentSync.currentChange.tableName = element;
            }
            else if(!curTableName.equalsIgnoreCase(element))
            {
                this.error = new Exception("The table name does not match. Expected: [" + curTableName + "]. " + "Error Position: (" + this.parser.line + "," + this.parser.getColumn() + ").");
            }

            this.currentRows = this.parseState == 2 ? this.currentSync.currentChange.afterValues : this.currentSync.currentChange.beforeValues;

            // On an unqualified table element each attribute becomes a column value with no type,
            // so <Orders id="1"> adds id = 1.
            if(!qualifiedTable)
            {
                for(int i = 0; i < this.parser.getAttributeCount(); i++)
                {
                    this.currentRows.add(new ColumnValue(attributeName(this.parser.getAttributeName(i)), ConfigUtil.normalize(this.parser.getAttributeValue(i)), ""));
                }
            }

            // State stays 3 until a closing before or after tag resets it.
            this.parseState = 3;
        }
        else if (this.parseState == 3)
        {
            // Inside a table each child element names a column; its type attribute is kept for the
            // value stored at its end tag.
            this.currentElement = element;
            this.currentType = this.parser.getAttribute("type");
        }
        else if (this.parseState != 0)
        {
            this.error = new Exception("Unexpected element encountered: [" + localName + "]");
        }
    }
    
    @Override
    public void onIgnorable(String data, String data2) 
    {
    }
    
    /**
     * Drops a namespace prefix, so x:after becomes after.
     */
    private static String stripPrefix(String name)
    {
        int idx;
        String s = name;
        if((idx = s.indexOf(':')) > -1)
        {
            s = name.substring(idx + 1);
        }
        return s;
    }

    // attribute names are used as given, prefix included
    private static String attributeName(String name)
    {
        return name;
    }
}
