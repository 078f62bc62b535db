/*
 * Wraps an input type code, compared and hashed by the code alone; toString names 1 as Touch, 2 as
 * Keyboard and any other code as Error.
 */
package unnamed;

public final class InputSource {
    public final int type;

    public InputSource(int type) {
        this.type = type;
    }

    public final boolean equals(Object obj) {
        if (obj instanceof InputSource) {
            return this.type == ((InputSource) obj).type;
        }
        return false;
    }

    public final int hashCode() {
        return Integer.hashCode(this.type);
    }

    public final String toString() {
        int i = this.type;
        return i == 1 ? "Touch" : i == 2 ? "Keyboard" : "Error";
    }
}
