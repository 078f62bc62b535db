package com.velmera.attendance.ui.teacher

import androidx.compose.runtime.DisposableEffectResult

/** Removes the dialog's lifecycle observer when the effect leaves composition. */
class PremiumDialogDisposable(
    private val lifecycle: androidx.lifecycle.Lifecycle,
    private val observer: androidx.lifecycle.LifecycleEventObserver,
) : DisposableEffectResult {
    /**
     * Without this the observer stays attached after the dialog leaves composition.
     */
    override fun dispose() {
        lifecycle.removeObserver(observer)
    }
}
