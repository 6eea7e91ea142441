package ZenriRa;

import java.io.ByteArrayOutputStream;
import java.security.GeneralSecurityException;
import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-GCM sealing with a 16-byte tag, and the HMAC that HKDF is built on.
 */
class CryptoEngine {
	private final ByteArrayOutputStream input = new ByteArrayOutputStream();
	private Cipher cipher;
	private byte[] key;
	private byte[] iv;

	// hashId 3 is SHA-256, 4 is SHA-384. HKDF-Extract is hmac(hashId, salt, ikm).
	static byte[] hmac(int hashId, byte[] key, byte[] data) throws GeneralSecurityException {
		Mac mac = Mac.getInstance(hashId == 4 ? "HmacSHA384" : "HmacSHA256");
		mac.init(new SecretKeySpec(key, mac.getAlgorithm()));
		return mac.doFinal(data);
	}

	void init(byte[] key, byte[] iv) {
		this.key = key;
		this.iv = iv;
	}

	// A non-empty iv is XORed into the right end of the nonce (RFC 9001 5.3).
	void update(byte[] nonce, byte[] aad, byte[] data) throws GeneralSecurityException {
		byte[] n = nonce.clone();
		for (int i = 0; i < this.iv.length; i++) {
			n[n.length - this.iv.length + i] ^= this.iv[i];
		}
		this.cipher = Cipher.getInstance("AES/GCM/NoPadding");
		this.cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(this.key, "AES"), new GCMParameterSpec(128, n));
		this.cipher.updateAAD(aad);
		this.input.reset();
		if (data != null) {
			this.input.writeBytes(data);
		}
	}

	// Returns the ciphertext followed by the tag; for an empty plaintext, the tag alone.
	byte[] finish(byte[] plaintext) throws GeneralSecurityException {
		this.input.writeBytes(plaintext);
		return this.cipher.doFinal(this.input.toByteArray());
	}
}
