package ZenriRa;

/**
 * One token of SQL text as a TokenStream reads it; quoted names keep their quotes.
 */
public class Token {
    private final String text;

    public Token(String text) {
        this.text = text;
    }

    public String getText() {
        return this.text;
    }

    /** True for that keyword or symbol, in any case. */
    public boolean matches(String keyword) {
        return this.text.equalsIgnoreCase(keyword);
    }
}
