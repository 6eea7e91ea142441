/*
 * Wraps a stream so that bytes passing through the bulk read are fed to a ChecksumCalculator.
 * close then compares the total with the expected value and throws S2KException code 127 on a
 * mismatch. With checking false no calculator is made, and close only closes the source.
 */
package ZenriRa;

import java.io.IOException;
import java.io.InputStream;

class ChecksumInputStream extends InputStream {
	InputStream source;
	ChecksumCalculator checksum;
	int expectedChecksum;

	public ChecksumInputStream(InputStream source, int checksum, boolean checking) {
		this.source = source;
		if (checking) {
			this.checksum = new ChecksumCalculator();
			this.expectedChecksum = checksum;
		}
	}

	@Override
	public int available() throws IOException {
		throw new IOException("Method not supported");
	}

	@Override
	public int read() throws IOException {
		throw new IOException("Method not supported");
	}

	/**
	 * Skipped bytes go straight to the source and are not added to the checksum.
	 */
	@Override
	public long skip(long n) throws IOException {
		return source.skip(n);
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		int read = source.read(b, off, len);
		if (checksum != null) {
			checksum.update(b, off, read);
		}
		return read;
	}

	@Override
	public void close() throws IOException {
		source.close();
		if (checksum != null && expectedChecksum != checksum.getValue()) {
			throw new S2KException(127, "The CRC checksum is incorrect.");
		}
	}
}
