package ZenriRa;

import java.util.ArrayList;

/**
 * Collects the tokens an op leaves for the pages after the one it read.
 */
public class PageProvider {
    private final ArrayList<String> pages = new ArrayList<>();

    public void addPage(String token) {
        pages.add(token);
    }

    /** The next token, or null when no page is left. */
    String nextPage() {
        return pages.isEmpty() ? null : pages.remove(0);
    }
}
