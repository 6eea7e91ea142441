package ZenriRa;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A named group of elements in a scope, with its start and end positions. match tries the member
 * groups in order and gives the first result that is not negative, moved by that member's offset
 * (its index among the members), or -1 when none matches.
 */
abstract class BaseGroup implements GroupNode, Iterable<Element> {
  private final String name;
  private final Scope scope;
  private final boolean root;
  private final int[] starts;
  private final int[] ends;
  private final List<Element> elements = new ArrayList<Element>();

  protected BaseGroup(String name, Scope scope, boolean root, int[] starts, int[] ends) {
    this.name = name;
    this.scope = scope;
    this.root = root;
    this.starts = starts;
    this.ends = ends;
  }

  /**
   * An empty group with the given name, scope, root flag and positions.
   */
  public static ExpandingGroup create(Scope scope, String name, boolean root, int[] starts, int[] ends) {
    return new ExpandingGroup(root, name, scope, starts, ends);
  }

  public void onElement(Element element) {
    elements.add(element);
  }

  // links are for subclasses to note; the base keeps none
  public void onLink(Node left, Node right) {
  }

  public void addChild(GroupNode child) {
    onElement(child);
  }

  // adds without the onElement hook
  public void add(GroupNode child) {
    elements.add(child);
  }

  protected int getChildOffset(GroupNode child) {
    return elements.indexOf(child);
  }

  @Override
  public int match(NodeEvent e, ParentNode parent) {
    return evaluate(e, parent);
  }

  protected int evaluate(NodeEvent e, ParentNode parent) {
    for (Element element : elements) {
      if (element instanceof GroupNode) {
        int result = ((GroupNode) element).match(e, parent);
        if (result >= 0) {
          return getChildOffset((GroupNode) element) + result;
        }
      }
    }
    return -1;
  }

  public String getName() {
    return name;
  }

  public Scope getScope() {
    return scope;
  }

  public boolean isRoot() {
    return root;
  }

  public int[] getStarts() {
    return starts;
  }

  public int[] getEnds() {
    return ends;
  }

  public void clear() {
    elements.clear();
  }

  @Override
  public Iterator<Element> iterator() {
    return elements.iterator();
  }
}
