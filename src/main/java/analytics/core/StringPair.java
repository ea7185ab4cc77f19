/*
 * Holder of a name string and a value string, both final.
 */
package analytics.core;

public final class StringPair {
    public final String name;
    public final String value;

    public StringPair(String name, String value) {
        this.name = name;
        this.value = value;
    }
}
