/*
 * Draws one row of the teacher's class list: a mark, the name, an optional subject, member and
 * linked-phone counts, the last session date, a LIVE pill and an options menu. A row counts as
 * live when the teacher's active session has this class's id. Menu state, edit and delete targets
 * and the class order come from the caller, and helper functions build each menu click handler
 * from that state.
 */
package com.velmera.attendance.ui.teacher

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.velmera.attendance.PresenciaApp
import com.velmera.attendance.data.TeacherData
import com.velmera.attendance.ui.HSpace
import com.velmera.attendance.ui.IconButton
import com.velmera.attendance.ui.Pill
import com.velmera.attendance.ui.VSpace
import com.velmera.core.Reports
import com.velmera.core.SchoolClass
import com.velmera.core.Session

import java.time.ZoneId

/**
 * The Edit and Delete items pass this row's class to the matching state holders, while the move
 * items act on order and the app object.
 */
@Composable
private fun ClassListRowContent(
    schoolClass: SchoolClass,
    teacherData: TeacherData,
    lastSession: Session?,
    zoneId: ZoneId,
    classId: String,
    optionsState: MutableState<String?>,
    order: SnapshotStateList<String>,
    presenciaApp: PresenciaApp,
    editingState: MutableState<SchoolClass?>,
    deletingState: MutableState<SchoolClass?>
) {
    Row(
        modifier = Modifier.padding(16.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Marked live only when the active session belongs to this class; with no active session
        // the comparison is false.
        ClassMark(
            name = schoolClass.name,
            live = teacherData.active?.classId == schoolClass.id
        )
        HSpace(14.dp)
        Column(
            modifier = Modifier.weight(1f)
        ) {
            Text(
                schoolClass.name,
                style = MaterialTheme.typography.titleMedium
            )
            // A blank or whitespace-only subject leaves out the subject line entirely.
            if (schoolClass.subject.isNotBlank()) {
                Text(
                    schoolClass.subject,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
            }
            VSpace(6.dp)
            // For example, 3 members with 2 linked gives "3 students · 2 phones linked".
            val linked = schoolClass.members.count { it.linked }
            Text(
                "${schoolClass.members.size} students \u00B7 $linked phones linked",
                style = MaterialTheme.typography.labelMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
            // Without a previous session the date line is omitted.
            lastSession?.let {
                Text(
                    "Last class ${Reports.date(it.startedAt, zoneId)}",
                    style = MaterialTheme.typography.labelMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
            }
        }
        if (teacherData.active?.classId == schoolClass.id) {
            Pill("LIVE", MaterialTheme.colorScheme.primary)
        }
        Box {
            // The button and menu use classId, not schoolClass.id.
            IconButton(onClick = selectClassClick(classId, optionsState)) {
                Icon(Icons.Filled.MoreVert, contentDescription = null)
            }
            DropdownMenu(
                expanded = optionsState.value == classId,
                onDismissRequest = dismissOptions(optionsState)
            ) {
                DropdownMenuItem(
                    text = { Text("Edit") },
                    onClick = editClassClick(schoolClass, optionsState, editingState)
                )
                // Hidden for the first entry and for an id missing from order, since indexOf then
                // returns 0 or -1.
                if ((order.indexOf(classId) > 0)) {
                    DropdownMenuItem(
                        text = { Text("Move Up") },
                        onClick = moveUpClick(classId, optionsState, order, presenciaApp)
                    )
                }
                // Hidden for the last entry: with three ids, indices.last is 2, so the id at index
                // 2 gets no Move Down.
                if (((order.indexOf(classId) < (order.indices).last))) {
                    DropdownMenuItem(
                        text = { Text("Move Down") },
                        onClick = moveDownClick(classId, optionsState, order, presenciaApp)
                    )
                }
                DropdownMenuItem(
                    text = { Text("Delete") },
                    onClick = deleteClassClick(schoolClass, optionsState, deletingState)
                )
            }
        }
    }
}
