/*
 * Declares the attribute store of items: values are found by item name, optionally ignoring case,
 * read singly, by index or as a Vector, and written through several setter forms.
 */
package ZenriRa;

import java.util.HashMap;
import java.util.Vector;

/**
 * The attributes of an item, read and written by name.
 */
abstract class AttributeSet {
    public abstract String getAttrAt(String itemName, boolean ignoreCase, int index) throws ItemException;

    public abstract int getAttrCount(String itemName, boolean ignoreCase) throws ItemException;

    public abstract String getAttr(String itemName, boolean ignoreCase) throws ItemException;

    public abstract Vector getAttrValues(String itemName, boolean ignoreCase);

    public abstract void setAttrValues(String itemName, Vector values);

    /**
     * Unlike setAttr and appendAttr, this declares no ItemException.
     */
    public abstract void setAttrQuietly(String itemName, String value);

    public abstract Vector listAttrs(String itemName, boolean ignoreCase);

    public abstract void mergeAttr(String itemName, String value);

    public abstract void defineAttr(String itemName, String value);

    /**
     * Reports its outcome as a boolean instead of declaring ItemException.
     */
    public abstract boolean trySetAttr(String itemName, String value);

    public abstract void setAttr(String itemName, String value) throws ItemException;

    public abstract void appendAttr(String itemName, String value) throws ItemException;

    /**
     * Declares no ItemException and, unlike getAttr, takes no ignoreCase flag.
     */
    public abstract String findAttr(String itemName);

    public abstract void clearAttr(String itemName) throws ItemException;

    public abstract HashMap getAttrMap();
}
