package ZenriRa;

/**
 * Where a handshake engine writes the handshake bytes it produces.
 */
interface TlsRecordLayer {
	int readData(byte[] buf, int offset, int len) throws S2KException;

	void writeRecord(byte[] data, int type, int version, int offset, int len) throws S2KException;
}
