/*
 * Describes a List of nodes with a counted, indexed accessor, list copy and merge, and a movable
 * position; the default get(int) routes List reads through getItem so both views agree.
 */
package ZenriRa;

import java.util.List;

public abstract interface NodeList extends List
{
  public abstract int getCount();
  
  public abstract Node getItem(int index);
  
  public abstract void addItem(Node node);
  
  public abstract void removeItem(Node node);
  
  public abstract NodeList copyList()
    throws Exception;
  
  public abstract void addAllItems(NodeList list);
  
  public abstract int getPosition();
  
  public abstract void setPosition(int position);
  
  @Override
  public default Object get(int index) {
    return getItem(index);
  }
}
