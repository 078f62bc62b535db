package com.velmera.attendance.ui.teacher

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties

import com.velmera.attendance.R
import com.velmera.attendance.ui.BigButton
import com.velmera.attendance.ui.GlassButton
import com.velmera.attendance.ui.GlassPanel
import com.velmera.attendance.ui.LocalGlass
import com.velmera.attendance.ui.VSpace
import com.velmera.core.ExportFormat
import com.velmera.core.Mark
import com.velmera.core.MarkStyle
import com.velmera.core.RecordInfo
import com.velmera.core.SchoolClass
import com.velmera.core.Session

import java.time.Instant
import java.time.format.DateTimeFormatter
import java.util.Locale

/**
 * Preview of the export: the header facts, the attendance grid with the
 * same marks the file uses, and the mark legend.
 */
@Composable
fun ExportPreview(
    cls: SchoolClass, sessions: List<Session>, info: RecordInfo,
    format: ExportFormat, periodLabel: String, fileLabel: String,
    onDismiss: () -> Unit, onExport: () -> Unit,
) {
    val zone = info.zone
    val df = DateTimeFormatter.ofPattern("M/d", Locale.US)
    val ordered = sessions.sortedBy { it.startedAt }
    val roster = cls.members.sortedBy { it.name.lowercase() }
    val showSection = format == ExportFormat.WORD_FORM ||
        cls.details.courseYear.isNotBlank() || cls.members.any { it.courseYear.isNotBlank() }
    val marks = if (format == ExportFormat.WORD_FORM) cls.details.marks else MarkStyle()
    val absLabel = marks.of(null)
    val presentMark = marks.of(Mark.PRESENT)
    val ink = Color(0xFF1B1F1C)
    val muted = Color(0xFF6B716D)
    val line = Color(0xFFD5DAD6)
    val green = Color(0xFF15803D)
    val orange = Color(0xFFE36C09)
    val red = Color(0xFFC00000)

    Dialog(onDismissRequest = onDismiss, properties = DialogProperties(usePlatformDefaultWidth = false)) {
        CompositionLocalProvider(LocalGlass provides null) {
            GlassPanel(Modifier.fillMaxSize().systemBarsPadding().padding(10.dp), RoundedCornerShape(28.dp)) {
                Column(Modifier.fillMaxSize().padding(16.dp)) {

                    Text("PREVIEW", color = MaterialTheme.colorScheme.primary,
                        style = MaterialTheme.typography.labelSmall,
                        letterSpacing = 3.sp)
                    Text("${cls.name} · $periodLabel",
                        fontWeight = FontWeight.Bold, overflow = TextOverflow.Ellipsis, maxLines = 1,
                        style = MaterialTheme.typography.titleMedium)
                    Text(
                        when (format) {
                            ExportFormat.WORD_FORM -> "Shown simply here. The file uses " +
                                "your school's Word form, with its own header and signatures."
                            ExportFormat.SF2 -> "Shown simply here. The file is DepEd SF2's " +
                                "monthly grid."
                            ExportFormat.OWN_SHEET -> "Shown simply here. The file is your " +
                                "spreadsheet with these columns added."
                            ExportFormat.PRESENCIA -> "The class record Presencia makes, with " +
                                "its banner and summary."
                        },
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall,
                    )
                    VSpace(12.dp)

                    Box(
                        Modifier.weight(1f).fillMaxWidth()
                            .shadow(8.dp, RoundedCornerShape(14.dp))
                            .clip(RoundedCornerShape(14.dp))
                            .background(Color.White)
                            .border(1.dp, line, RoundedCornerShape(14.dp))
                    ) {
                        Column(
                            Modifier.fillMaxSize()
                                .verticalScroll(rememberScrollState())
                                .horizontalScroll(rememberScrollState())
                                .padding(16.dp)
                        ) {
                            Box(
                                Modifier.width(180.dp).height(4.dp)
                                    .clip(RoundedCornerShape(2.dp))
                                    .background(Color(0xFF22C55E))
                            )
                            VSpace(10.dp)
                            Text("ATTENDANCE", color = ink, fontSize = 15.sp, fontWeight = FontWeight.Bold)
                            VSpace(6.dp)

                            // header facts, blank values left out
                            val headerFacts = cls.details.headerFacts(
                                info.school, info.teacher, cls.name, cls.subject) + listOf(
                                "Period" to periodLabel, "Classes" to sessions.size.toString(),
                            )
                            headerFacts.filter { it.second.isNotBlank() }.forEach { (k, v) ->
                                Row {
                                    Text(k, Modifier.width(110.dp), color = muted, fontSize = 11.sp)
                                    Text(v, color = ink, fontSize = 11.sp,
                                        fontWeight = FontWeight.Medium)
                                }
                            }
                            if (info.school.isBlank() || info.teacher.isBlank()) {
                                Text("School or teacher name is empty - add them in Settings.",
                                    color = orange, fontSize = 10.sp)
                            }
                            VSpace(12.dp)

                            // the grid
                            val wNo = 30.dp; val wName = 170.dp; val wCourse = 78.dp
                            val wVal = 46.dp; val wTiny = 30.dp

                            @Composable
                            fun Cell(
                                text: String, w: Dp, color: Color = ink,
                                bold: Boolean = false, head: Boolean = false, align: TextAlign = TextAlign.Center,
                            ) {
                                Box(
                                    Modifier.width(w).height(26.dp)
                                        .background(if (head) Color(0xFFEEF5F0) else Color.White)
                                        .border(0.5.dp, line),
                                    contentAlignment = if (align == TextAlign.Start) Alignment.CenterStart else Alignment.Center,
                                ) { Text(
                                        text, fontSize = 10.sp, color = color,
                                        fontWeight = if (bold || head) FontWeight.Bold else FontWeight.Normal,
                                        textAlign = align,
                                        modifier = Modifier.padding(horizontal = 4.dp),
                                        overflow = TextOverflow.Ellipsis,
                                        maxLines = 1,
                                )
                                }
                            }

                            Row {
                                Cell("No.", wNo, head = true)
                                Cell("Name", wName, head = true, align = TextAlign.Start)
                                if (showSection) Cell("Course & Yr", wCourse, head = true)
                                ordered.forEach { s ->
                                    Cell(df.format(Instant.ofEpochMilli(s.startedAt).atZone(zone)), wVal, head = true)
                                }
                                Cell(presentMark, wTiny, green, head = true)
                                Cell("L", wTiny, orange, head = true)
                                Cell(absLabel, wTiny, red, head = true)
                            }
                            roster.forEachIndexed { i, m ->
                                val marksRow = ordered.map { s ->
                                    s.records.firstOrNull { it.memberId == m.memberId }?.mark.let { mk -> marks.of(mk) }
                                }
                                Row {
                                    Cell("${i + 1}", wNo, muted)
                                    Cell(m.name, wName, align = TextAlign.Start)
                                    if (showSection) {
                                        Cell(m.courseYear.ifBlank { cls.details.courseYear }, wCourse, muted)
                                    }
                                    marksRow.forEach {
                                        Cell(it, wVal,
                                            if (it == presentMark) green else if (it == "L") orange else red,
                                            bold = it == absLabel)
                                    }
                                    Cell(marksRow.count { it == presentMark }.toString(), wTiny)
                                    Cell(marksRow.count { it == "L" }.toString(), wTiny)
                                    Cell(marksRow.count { it == absLabel }.toString(), wTiny, red, bold = true)
                                }
                            }
                            if (roster.isEmpty()) Text("No students in this class yet.", color = muted,
                                fontSize = 11.sp)

                            VSpace(10.dp)
                            Text(marks.legend, color = muted, fontSize = 10.sp)
                        }
                    }

                    VSpace(6.dp)
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Icon(painterResource(R.drawable.ic_more), null,
                            Modifier.size(14.dp), tint = MaterialTheme.colorScheme.onSurfaceVariant)
                        Text("  Scroll sideways to see every date",
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.bodySmall)
                    }

                    VSpace(12.dp)
                    Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                        GlassButton(onDismiss, Modifier.weight(1f).height(56.dp)) {
                            Text("Back", fontWeight = FontWeight.SemiBold)
                        }
                        BigButton("Export $fileLabel", onClick = onExport,
                            modifier = Modifier.weight(1.6f).height(56.dp))
                    }
                }
            }
        }
    }
}
