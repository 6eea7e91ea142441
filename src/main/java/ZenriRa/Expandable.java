package ZenriRa;

/**
 * Something that expands into variants, one per call of nextVariant until it returns null.
 */
public interface Expandable {
  boolean isBranching();

  boolean isSingleUse();

  Variant nextVariant(boolean first);

  void pruneEmpty(VariantMap variants);
}
