/*
 * Assigns the captured moderator entry to removingMod.value whenever invoked, overwriting any
 * entry already stored there.
 */
package com.velmera.attendance.ui.teacher

import androidx.compose.runtime.z

import com.velmera.attendance.sync.CloudSync

private class SetRemovingModAction(
    private val entry: CloudSync.ModeratorEntry,
    private val removingMod: z<CloudSync.ModeratorEntry?>,
) : () -> Unit {
    override fun invoke() {
        removingMod.value = entry
    }
}
