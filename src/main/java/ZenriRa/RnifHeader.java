/*
 * Abstract message header holding a header name, its raw value and a version, with helpers that
 * subclasses use to write fields. setHeaderValue resets the message, stores the new text, runs the
 * subclass's parseHeader and, if asked, the inherited parse. fetchField selects a named field so
 * that getFieldValue reads it, and the write helpers rely on that call order. setHeaderValue and
 * fetchField synchronize on the inherited lock. The written flag is cleared by setHeaderValue and
 * set only by writeText.
 */
package ZenriRa;

public abstract class RnifHeader extends MessageBase {
    protected String headerValue = "";
    protected boolean written = false;
    private String headerName = "";
    private int version = 1;

    public RnifHeader(Object owner, String headerName) {
        super(null, owner);
        this.headerName = headerName;
    }

    /**
     * The version is validated on each read; only 0 and 1 pass, and the initial 1 is valid. Any
     * other value throws RnifException 3004.
     */
    protected int getVersion() throws RnifException {
        validateVersion();
        return version;
    }

    private void validateVersion() throws RnifException {
        if (version < 0 || version >= 2) {
            throw new RnifException(3004, "Invalid RNIF version value.");
        }
    }

    /**
     * reset runs before the new value is stored, so earlier parsed state is gone. parseHeader runs
     * before the optional inherited parse.
     */
    public void setHeaderValue(String headerValue, boolean parse) throws RnifException {
        synchronized (this.lock) {
            this.reset();
            this.setDirty(true);
            this.headerValue = headerValue;
            this.setText(headerValue);
            this.parseHeader();
            if (parse) {
                super.parse();
            }

            // Cleared because the new value has not been written yet.
            this.written = false;
        }
    }

    /**
     * Returns true and selects the field when it exists, so getFieldValue then reads it. A missing
     * field throws 3007 naming the header when throwIfMissing is set, and returns false otherwise.
     */
    protected boolean fetchField(String fieldName, boolean throwIfMissing)
            throws RnifException {
        synchronized (this.lock) {
            if (this.hasField(fieldName)) {
                this.selectField(fieldName);
                return true;
            } else if (throwIfMissing) {
                String msg = this.headerName + " header is missing the required field \"" + fieldName + "\".";
                throw new RnifException(3007, msg);
            } else {
                return false;
            }
        }
    }

    /**
     * A missing required field throws inside fetchField before anything is written; a missing
     * optional field writes an empty string. Unlike writeText, this does not set written.
     */
    protected void writeField(HeaderWriter writer, String fieldName, boolean required)
            throws RnifException {
        boolean fieldExists = this.fetchField(fieldName, required);
        writer.write(fieldExists ? this.getFieldValue() : "");
    }

    protected void writeFieldWithDefault(HeaderWriter writer, String fieldName, String defaultValue, boolean required)
            throws RnifException {
        boolean fieldExists = this.fetchField(fieldName, required);
        writer.write(fieldExists ? this.getFieldValue() : defaultValue);
    }

    /**
     * Together with writeYesNo, which calls it, this is the only place that sets written.
     */
    protected void writeText(HeaderWriter writer, String text) {
        writer.write(text);
        this.written = true;
    }

    protected void writeYesNo(HeaderWriter writer, boolean value) {
        this.writeText(writer, value ? "Yes" : "No");
    }

    protected abstract void parseHeader() throws RnifException;
}
