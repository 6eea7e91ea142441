package ZenriRa;

/**
 * One dot-separated label of a host pattern.
 */
public class HostLabel {
	private final String text;

	public HostLabel(String text) {
		this.text = text;
	}

	// only a label that is exactly "*" is a wildcard
	public boolean isWildcard() {
		return "*".equals(text);
	}

	public boolean isEmptyLabel() {
		return text.length() == 0;
	}
}
