/*
 * Sets a shown flag after a delay scaled by index.
 */
package com.velmera.attendance.ui.student

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

private suspend fun showAfterDelay(index: Int, shown: MutableState<Boolean>) {
    // Index 3 waits 90 ms.
    delay(index * 30L)
    shown.value = true
}
