/*
 * Continuation that runs a two-argument block once: the first resume invokes the block with
 * superCompletion and this continuation, and the second returns the result it is given.
 */
package unnamed;

public final class SuspendBlockCoroutine extends ContinuationBase {
    public byte state = 0;
    public final kotlin.jvm.functions.Function2 completion;
    public final kotlin.coroutines.a superCompletion;

    public SuspendBlockCoroutine(kotlin.coroutines.a completion, kotlin.coroutines.a superCompletion, kotlin.jvm.functions.Function2 block) {
        super(completion);
        this.superCompletion = superCompletion;
        this.completion = block;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        byte b = this.state;
        if (b == 0) {
            // The state advances before the block runs, so a resume arriving from inside the block
            // takes the second path.
            this.state = (byte) 1;
            kotlin.r.b(obj);
            kotlin.jvm.functions.Function2 block = this.completion;
            FunctionArity.check(2, block);
            return block.invoke(this.superCompletion, this);
        }
        // Any resume after the second, with state 2 or another value, reports an illegal state
        // instead of running again.
        if (b != 1) {
            Failures.illegalState("This coroutine had already completed");
            return null;
        }
        this.state = (byte) 2;
        kotlin.r.b(obj);
        return obj;
    }
}
