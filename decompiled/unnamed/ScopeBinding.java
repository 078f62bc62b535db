/*
 * Adapts scope callbacks to a ScopeOwner: a suspension sets pending, a resume resumes the owner
 * and then clears pending, and a cancellation clears the owner's job and cancels it with mode only
 * while nothing is pending.
 */
package unnamed;

public final class ScopeBinding implements ScopeCallbacks {
    public byte mode;
    public final ScopeOwner owner;
    public boolean pending = false;

    public ScopeBinding(ScopeOwner owner) {
        this.owner = owner;
    }

    @Override // unnamed.ScopeCallbacks
    public final void onSuspended() {
        this.pending = true;
    }

    @Override // unnamed.ScopeCallbacks
    public final void onResumed() {
        ScopeOwner.resume(this.owner);
        this.pending = false;
    }

    @Override // unnamed.ScopeCallbacks
    public final void onCancelled() {
        if (!this.pending) {
            ScopeOwner owner = this.owner;
            owner.job = null;
            ScopeOwner.cancel(owner, this.mode);
        }
    }
}
