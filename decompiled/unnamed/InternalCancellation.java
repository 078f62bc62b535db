/*
 * Cancellation exception whose fillInStackTrace installs a shared, preset stack trace chosen by
 * traceMode instead of capturing the current one.
 */
package unnamed;

import java.util.concurrent.CancellationException;

public abstract class InternalCancellation extends CancellationException {
    public final byte traceMode;

    public InternalCancellation(String str, byte traceMode) {
        super(str);
        this.traceMode = traceMode;
    }

    @Override // java.lang.Throwable
    public final Throwable fillInStackTrace() {
        byte traceMode = this.traceMode;
        // Mode 0 uses CoroutineUtils' trace, 1 uses SharedDefaults' trace, and any other value
        // uses StackTraceHolder's.
        if (traceMode == 0) {
            setStackTrace(CoroutineUtils.stackTrace);
        } else if (traceMode != 1) {
            setStackTrace(StackTraceHolder.stackTrace);
        } else {
            setStackTrace(SharedDefaults.stackTrace);
        }
        return this;
    }
}
