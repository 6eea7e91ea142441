package ZenriRa;

/**
 * The clause a part of a statement stands in.
 */
public enum Placement {
    Where
}
