/*
 * Abstract base holding one value, fixed at construction and returned by getValue.
 */
package localized;

public abstract class DefaultValueHolder {
    private final Object value;

    public DefaultValueHolder(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }
}
