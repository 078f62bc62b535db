/*
 * Composition-local holder with two forms chosen by constructor. Kind 0 wraps a function in a
 * ComputedProvider and serves it as its provider; kind 1 keeps a given h0 value and passes it into
 * every c0 it creates.
 */
package unnamed;

public final class ProvidedValueHolder extends androidx.compose.runtime.b0 {
    public final byte kind;
    public final Object value;

    public ProvidedValueHolder(kotlin.jvm.functions.Function1 factory) {
        // The default here is always a DefaultValueLambda of kind 19, whatever factory is passed.
        super(new DefaultValueLambda((byte) 19));
        this.kind = 0;
        this.value = new ComputedProvider(factory);
    }

    public ProvidedValueHolder(androidx.compose.runtime.h0 defaultValue, kotlin.jvm.functions.Function0 defaultFactory) {
        super(defaultFactory);
        this.kind = 1;
        this.value = defaultValue;
    }

    @Override // androidx.compose.runtime.b0
    public final androidx.compose.runtime.c0 b(Object obj) {
        return switch (this.kind) {
            // Whether obj is null is passed as a flag; kind 0 passes null where kind 1 passes its
            // stored h0 value.
            case 0 -> new androidx.compose.runtime.c0(this, obj, obj == null, null, null, true);
            default ->
                    new androidx.compose.runtime.c0(this, obj, obj == null, (androidx.compose.runtime.h0) this.value, null, true);
        };
    }

    @Override // androidx.compose.runtime.b0
    public ValueProvider a() {
        return switch (this.kind) {
            case 0 -> (ComputedProvider) this.value;
            // Only kind 0 replaces the provider; kind 1 falls back to the superclass result.
            default -> super.a();
        };
    }
}
