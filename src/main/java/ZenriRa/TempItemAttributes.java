/*
 * Attribute set for a temporary item that holds no values. getAttr, setAttr, appendAttr and
 * clearAttr throw ItemException naming tempItemName, and getAttrAt, getAttrCount and the tolerant
 * methods are built on them. getAttrValues, setAttrValues, setAttrQuietly and trySetAttr swallow
 * those exceptions, so reads give null and writes are dropped or report false. Listing and map
 * methods return new empty containers, and mergeAttr and defineAttr do nothing.
 */
package ZenriRa;

import java.util.HashMap;
import java.util.Vector;

class TempItemAttributes extends AttributeSet {
    public String tempItemName = "_dyntemp";

    /**
     * Index 1 is the only index accepted. Here getAttr throws, so index 1 raises that error too.
     */
    @Override
    public String getAttrAt(String itemName, boolean ignoreCase, int index) throws ItemException {
        if (index == 1) {
            return this.getAttr(itemName, ignoreCase);
        } else {
            throw new ItemException("rsb:item", "Invalid index, there is only a single value for the attribute " + itemName + " in item " + this.tempItemName);
        }
    }

    /**
     * Meant to return 0 or 1. As written, getAttr throws before any count is made.
     */
    @Override
    public int getAttrCount(String itemName, boolean ignoreCase) throws ItemException {
        return this.getAttr(itemName, ignoreCase) == null ? 0 : 1;
    }

    @Override
    public String getAttr(String itemName, boolean ignoreCase) throws ItemException {
        throw new ItemException("rsb:item", "getAttr operation is not supported by " + this.tempItemName);
    }

    /**
     * Returns null, not an empty vector, when there is no value; the exception from getAttr is
     * swallowed, so the result here is null.
     */
    @Override
    public Vector getAttrValues(String itemName, boolean ignoreCase) {
        Vector result = new Vector();
        String value = null;

        try {
            value = this.getAttr(itemName, ignoreCase);
        } catch (Exception ex) {
        }

        if (value != null) {
            result.add(value);
        } else {
            result = null;
        }

        return result;
    }

    /**
     * Only the first element is passed on; a null or empty vector does nothing, and errors from
     * setAttr are dropped.
     */
    @Override
    public void setAttrValues(String itemName, Vector values) {
        if (values != null && values.size() > 0) {
            try {
                this.setAttr(itemName, (String) values.elementAt(0));
            } catch (Exception ex) {
            }
        }
    }

    @Override
    public void setAttrQuietly(String itemName, String value) {
        try {
            this.setAttr(itemName, value);
        } catch (Exception e) {
        }
    }

    /**
     * A new empty vector on each call, so changes callers make to it affect nothing here.
     */
    @Override
    public Vector listAttrs(String itemName, boolean ignoreCase) {
        return new Vector();
    }

    @Override
    public void mergeAttr(String itemName, String value) {
    }

    @Override
    public void defineAttr(String itemName, String value) {
    }

    /**
     * Reports false when setAttr throws, as it does in this class.
     */
    @Override
    public boolean trySetAttr(String itemName, String value) {
        try {
            this.setAttr(itemName, value);
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    @Override
    public void setAttr(String itemName, String value) throws ItemException {
        throw new ItemException("rsb:item", "setAttr operation is not supported by " + this.tempItemName);
    }

    @Override
    public void appendAttr(String itemName, String value) throws ItemException {
        throw new ItemException("rsb:item", "AppendAttr operation is not supported by " + this.tempItemName);
    }

    @Override
    public String findAttr(String itemName) {
        return null;
    }

    @Override
    public void clearAttr(String itemName) throws ItemException {
        throw new ItemException("rsb:item", "ClearAttr operation is not supported by " + this.tempItemName);
    }

    /**
     * A new empty map on each call; filling it does not store attributes.
     */
    @Override
    public HashMap getAttrMap() {
        return new HashMap();
    }
}
