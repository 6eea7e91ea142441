package ZenriRa;

/**
 * What a check reports to the evaluator while a WHERE is split.
 */
public enum Diagnostics {
  ACCESS_DENIED
}
