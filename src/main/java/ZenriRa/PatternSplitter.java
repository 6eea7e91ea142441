package ZenriRa;

/**
 * Splits a host pattern, trimmed, into its dot-separated labels; a blank pattern has none.
 */
public class PatternSplitter {
	private final String fullText;
	private final HostLabel[] labels;

	public PatternSplitter(String filter) {
		fullText = filter.trim();
		String[] parts = fullText.length() == 0 ? new String[0] : fullText.split("\\.", -1);
		labels = new HostLabel[parts.length];
		for (int i = 0; i < parts.length; i++) {
			labels[i] = new HostLabel(parts[i]);
		}
	}

	public HostLabel[] getLabels() {
		return labels;
	}

	public String getFullText() {
		return fullText;
	}
}
