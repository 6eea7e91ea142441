/*
 * Holds one shared zero-length byte array; the class cannot be instantiated.
 */
package ZenriRa;

final class ByteArrays {
	static final byte[] EMPTY = new byte[0];

	private ByteArrays() {
	}
}
