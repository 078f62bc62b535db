package com.velmera.attendance.ui.teacher

import androidx.compose.runtime.MutableState
import com.velmera.attendance.PresenciaApp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

suspend fun CoroutineScope.signOutCloud(
    app: PresenciaApp,
    signingOut: MutableState<Boolean>,
) {
    // The flag is cleared no sooner than 900 ms after sign-out starts.
    val shown = launch { delay(900) }
    // The delay runs alongside sign-out, so a slow sign-out adds no extra wait after it finishes.
    app.cloud.signOut()
    shown.join()
    signingOut.value = false
}
