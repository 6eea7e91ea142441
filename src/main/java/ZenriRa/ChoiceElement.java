package ZenriRa;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * An element with alternatives. getChoice(i) gives the i-th one and marks the element failed when
 * there is none at that index.
 */
class ChoiceElement implements Element {
  private final List<Element> choices = new ArrayList<Element>();
  private boolean failed;

  public ChoiceElement(Element... choices) {
    this.choices.addAll(Arrays.asList(choices));
  }

  public int getMax() {
    return choices.size();
  }

  public Element getChoice(int i) {
    failed = i < 0 || i >= choices.size();
    return failed ? null : choices.get(i);
  }

  public boolean isFailed() {
    return failed;
  }
}
