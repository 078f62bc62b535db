package androidx.credentials

import android.content.Context
import android.os.CancellationSignal
import kotlinx.coroutines.suspendCancellableCoroutine
import unnamed.CancellationListener
import unnamed.ContinuationCallback
import unnamed.CredentialManagerProvider
import unnamed.DirectExecutor

/**
 * Gets and clears credentials through the credential providers.
 */
public interface c {

    /**
     * Clears the credential state and suspends until the providers have answered.
     * Cancelling the coroutine cancels the request.
     */
    public suspend fun d(request: androidx.credentials.a):
        Unit = suspendCancellableCoroutine { cancellableContinuation ->

        val cancellationSignal = CancellationSignal()
        // Registered before the request starts, so a cancel that arrives while the request runs
        // still reaches the signal handed on below.
        cancellableContinuation.invokeOnCancellation(
            CancellationListener(
                cancellationSignal, 0
            )
        )
        // The coroutine stays suspended until the callback resumes it. This method passes 0 to
        // both the listener and the callback, and the get method passes 1 to both.
        a(
            request,
            cancellationSignal,
            DirectExecutor(),
            ContinuationCallback(cancellableContinuation, 0)
        )
    }

    /**
     * Gets a credential for the given request and suspends until the providers have answered.
     * Cancelling the coroutine cancels the request.
     */
    public suspend fun c(
        context: Context,
        request: f
    ): g = suspendCancellableCoroutine { cancellableContinuation ->

        val cancellationSignal = CancellationSignal()
        // Same order as in d: cancellation is hooked up before b is called.
        cancellableContinuation.invokeOnCancellation(
            CancellationListener(
                cancellationSignal, 1
            )
        )
        b(
            context,
            request,
            cancellationSignal,
            DirectExecutor(),
            ContinuationCallback(cancellableContinuation, 1)
        )
    }

    /**
     * Clears the credential state; the result is delivered to [callback].
     */
    public fun a(
        request: androidx.credentials.a,
        cancellationSignal: CancellationSignal?,
        executor: DirectExecutor,
        callback: ContinuationCallback
    )

    /**
     * Gets a credential for the given request; the result is delivered to [callback].
     */
    public fun b(
        activity: Context,
        request: f,
        cancellationSignal: CancellationSignal?,
        executor: DirectExecutor,
        callback: ContinuationCallback
    )

    public companion object a {
        /**
         * Builds an instance based on the given context.
         *
         * @param context the context to build the instance under
         */
        @JvmStatic
        public fun a(context: Context): c {
            // Each call builds a new provider for the given context.
            return CredentialManagerProvider(context)
        }
    }
}
