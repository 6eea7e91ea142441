package ZenriRa;

/**
 * What a response parser returns; each row it reads becomes an Entry.
 */
public class ParseResult {
    public static class Entry {
    }
}
