package ZenriRa;

/**
 * A value with its kind, held as text (null for NULL and for a parameter not yet bound).
 */
public class ScalarValue {
    private final ValueKind kind;
    private final String value;

    public ScalarValue(ValueKind kind, String value) {
        this.kind = kind;
        this.value = value;
    }

    public ValueKind getKind() {
        return this.kind;
    }

    public String getString(String dflt) {
        return this.value == null ? dflt : this.value;
    }
}
