package ZenriRa;

/**
 * Collects the text a header writes; toString returns it.
 */
public class HeaderWriter {
    private final StringBuilder out = new StringBuilder();

    public void write(String text) {
        out.append(text);
    }

    @Override
    public String toString() {
        return out.toString();
    }
}
