package ZenriRa;

/**
 * A literal, or a ? parameter whose value is set when it is bound (UNKNOWN until then).
 */
public class ConstantValue extends Expression {
    private ScalarValue value;

    public ConstantValue(ScalarValue value) {
        this.value = value;
    }

    public ScalarValue getValue() {
        return this.value;
    }

    public void setValue(ScalarValue value) {
        this.value = value;
    }
}
