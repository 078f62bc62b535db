/*
 * Composes one lazy-list row by taking the moderator entry at the given index and wrapping it in a
 * Card. The card's body is a remembered ModeratorCardContent built from the entry, c, me and the
 * shared removingMod and busy states. Change bits for the item scope and the index decide whether
 * the row runs again or is skipped. The replace group and the optional trace event open and close
 * in pairs, so both halves must stay on the same path.
 */
package com.velmera.attendance.ui.teacher

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.h
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.internal.rememberComposableLambda
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

import com.velmera.attendance.sync.CloudSync
import com.velmera.attendance.ui.Card

// Lazy list item content: one card per moderator entry.
class ModeratorItemContent32(
    private val items: List<CloudSync.ModeratorEntry>,
    private val c: h,
    private val me: String,
    private val removingMod: MutableState<String?>,
    private val busy: MutableState<Boolean>
) : (LazyItemScope, Int, Composer, Int) -> Unit {
    override fun invoke(`$this$items`: LazyItemScope, index: Int, `$composer`: Composer, `$changed`: Int) {
        sourceInformation(`$composer`, "CN(it)178@8834L22:LazyDsl.kt#428nma")
        var `$dirty`: Int = `$changed`
        // When bits 6 of $changed are 0 the caller did not say whether the scope changed, so the
        // composer compares it itself, adding 4 if it differs and 2 if not.
        if ((`$changed` and 6) == 0) {
            `$dirty` = (if (`$composer`.changed(`$this$items`)) 4 else 2) or `$changed`
        }
        if ((`$changed` and 0x30) == 0) {
            `$dirty` = `$dirty` or (if (`$composer`.changed(index)) 32 else 16)
        }
        // The masked value is 146 only when the scope and index both read unchanged (2 and 16),
        // bit 128 is set and bit 1 is clear; then the earlier output is kept through
        // skipToGroupEnd.
        if (`$composer`.shouldExecute((`$dirty` and 0x93) != 146, `$dirty` and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(802480018, `$dirty`, -1,
                    "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:178)")
            }
            // The index must lie within items, or this read throws.
            val m: CloudSync.ModeratorEntry = items[index]
            `$composer`.startReplaceGroup(-1945066437)
            sourceInformation(`$composer`, "CN(m)*374@24498L1202,374@24493L1207:AdminScreen.kt#sr2rn0")
            Card(null, null,
                rememberComposableLambda(-1722963854, true,
                    ModeratorCardContent(m, c, me, removingMod, busy), `$composer`, 54),
                `$composer`, 0x180, 0x3)
            `$composer`.endReplaceGroup()
            if (isTraceInProgress()) {
                traceEventEnd()
            }
            return
        }
        `$composer`.skipToGroupEnd()
    }
}
