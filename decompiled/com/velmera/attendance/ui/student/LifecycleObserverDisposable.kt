/*
 * Wraps a lifecycle observer so that disposing a Compose effect detaches it from its owner's
 * lifecycle.
 */
package com.velmera.attendance.ui.student

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

private class LifecycleObserverDisposable(
    private val owner: LifecycleOwner,
    private val observer: LifecycleEventObserver,
) : DisposableEffectResult {
    override fun dispose() {
        // Stops further lifecycle events from reaching the observer.
        owner.lifecycle.removeObserver(observer)
    }
}
