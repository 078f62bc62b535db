/*
 * Bundles a float animation's spec, endpoints and animation object, and exposes the current value
 * through an observable state that starts at the initial value.
 */
package unnamed;

public final class AnimatedFloatState implements androidx.compose.runtime.k0 {
    public boolean fromInitialized;
    public boolean running;
    public long startTime;
    public final androidx.compose.animation.core.o spec;
    public Float initialValue;
    public Float targetValue;
    public final androidx.compose.runtime.z valueState;
    public androidx.compose.animation.core.d animation;
    public TargetedAnimation animationState;

    public AnimatedFloatState(androidx.compose.animation.core.o spec, Float initialValue, Float targetValue, androidx.compose.animation.core.n animation) {
        this.spec = spec;
        this.initialValue = initialValue;
        this.targetValue = targetValue;
        // Seeded with initialValue; getValue reads this state, not the initialValue or targetValue
        // fields.
        this.valueState = androidx.compose.runtime.i0.d(initialValue, null, 2, null);
        this.animation = animation;
        // Built after the fields are assigned, so it captures the endpoints exactly as passed to
        // the constructor.
        this.animationState = new TargetedAnimation(animation, this.initialValue, this.targetValue);
    }

    @Override // androidx.compose.runtime.k0
    public final Object getValue() {
        return this.valueState.getValue();
    }
}
