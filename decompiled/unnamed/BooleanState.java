/*
 * Wraps a fixed boolean as a state whose getValue boxes it, so the value never changes after
 * construction.
 */
package unnamed;

public final class BooleanState implements androidx.compose.runtime.k0 {
    public final boolean value;

    public BooleanState(boolean z) {
        this.value = z;
    }

    @Override // androidx.compose.runtime.k0
    public final Object getValue() {
        return Boolean.valueOf(this.value);
    }
}
