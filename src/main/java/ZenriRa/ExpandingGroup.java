/*
 * Group of elements that can expand into variants, one per choice index. onElement and onLink
 * record whether any choice exists and the largest choice count. nextVariant then walks choice
 * indices from 0 up to that count, each call building a group in which every ChoiceElement is
 * replaced by its choice at the current index. pruneEmpty drops variants that hold a failed
 * choice.
 */
package ZenriRa;

import java.util.Iterator;

class ExpandingGroup extends BaseGroup implements Expandable, Variant {
  private int maxDepth = 0;
  private int depth = 0;
  private boolean hasBranches;

  public ExpandingGroup(boolean root, String name, Scope scope, int[] starts, int[] ends) {
    super(name, scope, root, starts, ends);
  }

  @Override
  public void onElement(Element element) {
    super.onElement(element);
    if (element instanceof ChoiceElement) {
      hasBranches = true;
      int num = ((ChoiceElement)element).getMax();
      if (maxDepth < num) {
        maxDepth = num;
      }
    }
  }

  @Override
  public void onLink(Node left, Node right) {
    super.onLink(left, right);
    hasBranches = hasBranches || right instanceof ChoiceLink;
  }

  @Override
  public boolean isBranching() {
    return hasBranches;
  }

  @Override
  public boolean isSingleUse() {
    return false;
  }

  @Override
  public Variant nextVariant(boolean isFirst) {
    if (!isBranching()) {
      // Without choices, the group is its own single variant.
      return isFirst ? this : null;
    }
    if (isFirst) {
      depth = 0;
    }
    if (depth >= maxDepth) {
      return null;
    }
    // With a single choice index, the group itself is returned unchanged.
    boolean willExpand = maxDepth > 1;
    ExpandingGroup out = willExpand ? BaseGroup.create(getScope(), getName(), isRoot(), getStarts(), getEnds()) : this;
    ExpandingGroup target;
    // advance the choice index until a combination without a failed choice is found
    do {
      target = out;
      if (willExpand) {
        // The same copy is reused on each attempt, so it is cleared before refilling.
        target.clear();
      }
      for (Iterator iter = iterator(); iter.hasNext(); ) {
        Element element = (Element)iter.next();
        Element additions = element;
        if (element instanceof ChoiceElement) {
          ChoiceElement choiceElement = (ChoiceElement)element;
          additions = choiceElement.getChoice(depth);
          if (choiceElement.isFailed()) {
            // isFailed is read after getChoice(depth), and a failure discards this index. For
            // example, with maxDepth 3 a failure at index 0 retries with index 1, and null is
            // returned once index 2 also fails.
            target = null;
            break;
          }
        }
        if (willExpand) {
          target.onElement(additions);
        }
      }
      depth++;
    } while (depth < maxDepth && target == null);
    return target;
  }

  @Override
  public void pruneEmpty(VariantMap variants) {
    if (variants == null || !isBranching()) return;
    for (Variant variant : variants.getVariants()) {
      for (Element element : variant) {
        if (element instanceof ChoiceElement&&((ChoiceElement)element).isFailed()) {
          variants.get(variant).prune();
          break;
        }
      }
    }
  }
}
