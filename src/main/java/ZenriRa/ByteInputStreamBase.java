/*
 * Abstract InputStream subclass that adds no members of its own.
 */
package ZenriRa;

import java.io.InputStream;

public abstract class ByteInputStreamBase extends InputStream {
}
