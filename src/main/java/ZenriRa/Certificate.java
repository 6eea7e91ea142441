/*
 * Parses the DER bytes once, in the constructor, and keeps only the encoded form of the
 * certificate's public key. A parse failure is rethrown as S2KException.
 */
package ZenriRa;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;

/**
 * An X.509 certificate read from its DER bytes.
 */
class Certificate {
	private final byte[] publicKey;

	Certificate(byte[] der) {
		try {
			this.publicKey = CertificateFactory.getInstance("X.509")
					.generateCertificate(new ByteArrayInputStream(der)).getPublicKey().getEncoded();
		} catch (CertificateException e) {
			throw new S2KException(e);
		}
	}

	byte[] getPublicKey() {
		return this.publicKey;
	}
}
