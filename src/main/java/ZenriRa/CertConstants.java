package ZenriRa;

final class CertConstants {
	// An expected certificate key equal to this accepts any certificate.
	static final byte[] DEFAULT_TAG = { '*' };

	private CertConstants() {
	}
}
