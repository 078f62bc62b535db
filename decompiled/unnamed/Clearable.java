/*
 * Declares a single no-argument clear method for types that support clearing.
 */
package unnamed;

public interface Clearable {
    void clear();
}
