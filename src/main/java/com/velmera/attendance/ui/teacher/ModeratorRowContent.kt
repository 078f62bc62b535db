/*
 * Draws one moderator row with the email, a "You" pill when it is me, an "Added" line, an
 * optional note and a Remove button. The button removes nothing itself: it calls onRemove for the
 * caller to act on, and the busy flag disables it.
 */
package com.velmera.attendance.ui.teacher

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.velmera.attendance.sync.CloudSync
import com.velmera.attendance.ui.HSpace
import com.velmera.attendance.ui.Pill
import com.velmera.attendance.ui.TextButton

@Composable
internal fun ModeratorRowContent(
    entry: CloudSync.ModeratorEntry,
    muted: Color,
    isMe: Boolean,
    busy: Boolean,
    onRemove: () -> Unit,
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
                if (isMe) {
                    HSpace(8.dp)
                    Pill("You", MaterialTheme.colorScheme.primary)
                }
            }
            // The "by" part is dropped when addedByEmail is blank, so a blank adder shows only
            // "Added" and the date.
            Text(
                "Added ${date(entry.addedAt)}" + if (entry.addedByEmail.isBlank()) "" else " by ${entry.addedByEmail}",
                color = muted, style = MaterialTheme.typography.bodySmall,
            )
            if (entry.note.isNotBlank()) {
                Text(entry.note, color = muted, style = MaterialTheme.typography.bodySmall)
            }
        }
        TextButton(
            onClick = onRemove,
            enabled = !busy,
            content = { Text("Remove", color = muted) },
        )
    }
}
