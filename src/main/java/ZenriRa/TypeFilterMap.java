package ZenriRa;

/**
 * Keyed table that reports whether it holds a given type key.
 *
 */
class TypeFilterMap extends KeyedTable {
  public TypeFilterMap(ParseContext ctx) {
    super(-99, ctx);
  }
  @Override
  public boolean includes(TypeKey key) {
    return containsKey(key);
  }
}
