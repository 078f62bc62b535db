/*
 * Draws one moderator row with the email, a "You" pill when it matches currentEmail, an "Added"
 * line, an optional note and a Remove button. The button removes nothing itself: it writes the
 * entry into the shared removingMod state for the caller to act on, and the busy flag disables it.
 */
package com.velmera.attendance.ui.teacher

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.h
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.velmera.attendance.sync.CloudSync
import com.velmera.attendance.ui.HSpace
import com.velmera.attendance.ui.Pill
import com.velmera.attendance.ui.TextButton

@Composable
internal fun ModeratorRowContent(
    entry: CloudSync.ModeratorEntry,
    colors: h,
    currentEmail: String,
    removingMod: MutableState<CloudSync.ModeratorEntry?>,
    busy: MutableState<Boolean>,
) {
    Row(
        modifier = Modifier.padding(start = 16.dp, end = 8.dp, top = 12.dp, bottom = 12.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Column(modifier = Modifier.weight(1f)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Weight with fill = false lets a long email shrink and truncate to one line while
                // still leaving room for the pill after it.
                Text(entry.email, modifier = Modifier.weight(1f, fill = false), fontWeight = FontWeight.SemiBold, maxLines = 1)
                if (entry.email == currentEmail) {
                    HSpace(8.dp)
                    Pill("You", colors.l())
                }
            }
            // The "by" part is dropped when addedByEmail is blank, so a blank adder shows only
            // "Added" and the date.
            Text(
                "Added ${date(entry.addedAt)}" + if (entry.addedByEmail.isBlank()) "" else " by ${entry.addedByEmail}",
                color = colors.i(), style = MaterialTheme.typography.bodySmall,
            )
            if (entry.note.isNotBlank()) {
                Text(entry.note, color = colors.i(), style = MaterialTheme.typography.bodySmall)
            }
        }
        // remember(entry) keeps one click lambda per entry across recompositions.
        TextButton(
            onClick = remember(entry) { { removingMod.value = entry } },
            enabled = !busy.value,
            content = { Text("Remove", color = colors.i()) },
        )
    }
}
