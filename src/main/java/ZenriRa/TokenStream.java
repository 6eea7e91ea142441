package ZenriRa;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * SQL text read one token at a time: a word or number, a quoted name ("a b", [a b], `a b`), a
 * string ('it''s') or one symbol. After the last token come empty ones.
 */
public class TokenStream {
    private static final Pattern TOKEN = Pattern.compile("\\s*(\"(?:[^\"]|\"\")*\"|\\[[^\\]]*\\]|`[^`]*`|'(?:[^']|'')*'|\\w+|\\S)");

    private final Matcher matcher;
    private int position;
    private Token next;

    public TokenStream(String text) {
        this.matcher = TOKEN.matcher(text);
    }

    public Token peek() {
        if (this.next == null) {
            String text = "";
            if (this.matcher.find(this.position)) {
                text = this.matcher.group(1);
                this.position = this.matcher.end();
            }
            this.next = new Token(text);
        }
        return this.next;
    }

    public Token nextToken() {
        Token token = this.peek();
        this.next = null;
        return token;
    }

    public void expectToken(String keyword) throws MetadataException {
        Token token = this.nextToken();
        if (!token.matches(keyword)) {
            throw ErrorBuilder.error("Expected {0} but found '{1}'.", keyword, token.getText());
        }
    }
}
