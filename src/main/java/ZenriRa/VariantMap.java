package ZenriRa;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Variants in the order added, each with an entry; pruning an entry removes its variant.
 */
class VariantMap {
  private final LinkedHashMap<Variant, Entry> entries = new LinkedHashMap<Variant, Entry>();

  public void add(Variant variant) {
    entries.put(variant, new Entry(variant));
  }

  // a copy, so entries can be pruned while it is iterated
  public Iterable<Variant> getVariants() {
    return new ArrayList<Variant>(entries.keySet());
  }

  public Entry get(Variant variant) {
    return entries.get(variant);
  }

  class Entry {
    private final Variant variant;

    Entry(Variant variant) {
      this.variant = variant;
    }

    public void prune() {
      entries.remove(variant);
    }
  }
}
