/*
 * Shows a full-screen quick guide whose pages depend on the role: teachers get one fixed list of
 * pages and everyone else gets the other. Each page pairs a title and body with a picture and an
 * optional extra piece. GuideScreen keeps one page index in saveable state. From that index it
 * derives the sliding page content, the dots, the Skip button and the Back and Next buttons.
 * Leaving the guide happens only through onDone, which Skip or the last page's button calls. The
 * pictures are single solid shapes drawn by one shared helper.
 */
package com.velmera.attendance.ui

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.CutCornerShape
import androidx.compose.foundation.shape.GenericShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.velmera.attendance.data.Role
import com.velmera.attendance.ui.theme.lateColor

/** One page of the quick guide: a picture, a title, a line or two, and maybe something under them. */
private class GuidePage(
    val title: String,
    val body: String,
    val art: @Composable () -> Unit,
    val extra: (@Composable () -> Unit)? = null,
)

/**
 * Six teacher pages. Only the last one carries an extra, the format pills shown under its body.
 */
private val TeacherPages = listOf(
    GuidePage(
        "Welcome to Presencia",
        "Attendance over Bluetooth: your students check in from their own phones. Here's how a class goes.",
        { AppIcon(96.dp) },
    ),
    GuidePage(
        "Make a class",
        "Tap New class and give it a name your students will recognise. Add the class list now or later.",
        { ArtNewClass() },
    ),
    GuidePage(
        "Start attendance",
        "Open the class and start. Your phone calls out to the students' phones in the room, with no internet or hotspot.",
        { ArtStart() },
    ),
    GuidePage(
        "Approve new phones",
        "The first time a student joins from a phone, you see their name. Approve it once; after that, opening the app is enough.",
        { ArtApprove() },
    ),
    GuidePage(
        "Watch the room fill up",
        "Check-ins arrive as students open the app, and late ones are marked for you. Mark anyone missing by hand before you stop.",
        { ArtCount() },
    ),
    GuidePage(
        "Export the record",
        "Save a class's attendance as a Presencia workbook, or fill in the SF2 form, your own Excel sheet or your Word form.",
        { ArtExport() },
        { FormatPills() },
    ),
)

/**
 * Five student pages, none with an extra, so each shows just its picture, title and body.
 */
private val StudentPages = listOf(
    GuidePage(
        "Welcome to Presencia",
        "Check in to class from your phone over Bluetooth. Here's how it works.",
        { AppIcon(84.dp) },
    ),
    GuidePage(
        "Join your class once",
        "Near your teacher, type your name or student ID, or scan the code on your ID.",
        { ArtLink() },
    ),
    GuidePage(
        "Wait for your teacher's OK",
        "A new phone needs your teacher's approval once. They see your name on their screen.",
        { ArtWait() },
    ),
    GuidePage(
        "Open the app in class",
        "It finds your class by itself. Stay near your teacher for a few seconds.",
        { ArtLooking() },
    ),
    GuidePage(
        "You're checked in",
        "You see Present or Late, and the app closes by itself.",
        { ArtPresent() },
    ),
)

/**
 * The quick guide for [role], one page at a time: Next and Back step through the pages, and
 * [onDone] runs from Skip or the last page's button. It covers the screen and takes its taps.
 */
@Composable
fun GuideScreen(role: Role, onDone: () -> Unit) {
    val pages = if (role == Role.TEACHER) TeacherPages else StudentPages
    // Keyed on role so the index resets to 0 when the role changes. The two lists differ in
    // length, so a teacher index of 5 kept for the five student pages would point past lastIndex
    // 4.
    var index by rememberSaveable(role) { mutableIntStateOf(0) }
    // With six teacher pages lastIndex is 5. So at index 5 Skip hides, the main button reads "Get
    // started" and it calls onDone instead of advancing.
    val last = index == pages.lastIndex
    val colors = MaterialTheme.colorScheme
    // The clickable with no indication and an empty handler consumes taps. Taps on the nearly
    // opaque backdrop therefore never reach whatever lies underneath.
    Box(
        Modifier
            .fillMaxSize()
            .background(colors.background.copy(alpha = 0.97f))
            .clickable(remember { MutableInteractionSource() }, indication = null, onClick = {}),
    ) {
        Column(Modifier.fillMaxSize().padding(24.dp)) {
            // The fixed 48dp height keeps the pages from shifting up when Skip disappears on the
            // last page.
            Row(Modifier.fillMaxWidth().height(48.dp), horizontalArrangement = Arrangement.End) {
                // Skip is hidden on the last page, where the main button already finishes.
                if (!last) TextButton(onClick = onDone) { Text("Skip") }
            }
            // The transition is told whether the new index is larger, so Next and Back animate in
            // opposite directions. The content reads pages[shown] rather than index, so an
            // outgoing page keeps drawing its own content while it animates away.
            AnimatedContent(
                targetState = index,
                modifier = Modifier.weight(1f).fillMaxWidth(),
                transitionSpec = { Motion.screens<Int>(targetState > initialState)(this) },
                label = "guide",
            ) { shown ->
                val page = pages[shown]
                // The column scrolls when a tall picture plus long text overflow the weighted
                // space left between the top row and the dots.
                Column(
                    Modifier.fillMaxSize().verticalScroll(rememberScrollState()),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    page.art()
                    VSpace(32.dp)
                    Text(
                        page.title,
                        fontWeight = FontWeight.Bold,
                        textAlign = TextAlign.Center,
                        style = MaterialTheme.typography.headlineSmall,
                    )
                    VSpace(10.dp)
                    Text(
                        page.body,
                        color = colors.onSurfaceVariant,
                        textAlign = TextAlign.Center,
                        style = MaterialTheme.typography.bodyLarge,
                    )
                    // The 18dp gap is added only when the page has an extra, so pages without one
                    // end right after the body.
                    page.extra?.let { VSpace(18.dp); it() }
                }
            }
            // The dots follow index directly rather than the animated page, so they move as soon
            // as a button is tapped.
            PageDots(pages.size, index)
            VSpace(20.dp)
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Back exists only after the first page, which is what keeps index from dropping
                // below 0.
                if (index > 0) {
                    TextButton(onClick = { index-- }) { Text("Back") }
                    HSpace(8.dp)
                }
                // Weighted to fill whatever width Back leaves. On the first page it spans the
                // whole row.
                BigButton(
                    if (last) "Get started" else "Next",
                    onClick = { if (last) onDone() else index++ },
                    modifier = Modifier.weight(1f),
                )
            }
        }
    }
}

/** One dot per page; the current one is long and in the accent. */
@Composable
private fun PageDots(count: Int, current: Int) {
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Center) {
        // Each dot animates its own width over 220ms. A current dot is 22 by 8dp, which
        // CircleShape turns into a capsule, while the others stay 8dp circles.
        repeat(count) { i ->
            val width by animateDpAsState(if (i == current) 22.dp else 8.dp, tween(220, easing = Motion.EaseOut), label = "dot")
            Box(
                Modifier
                    .padding(horizontal = 3.dp)
                    .size(width, 8.dp)
                    .background(
                        if (i == current) MaterialTheme.colorScheme.primary
                        else MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.35f),
                        CircleShape,
                    ),
            )
        }
    }
}

/** The formats a record exports to, popping in one after another. */
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun FormatPills() {
    // The four pills wrap onto a new line if the width runs short, and each line is centred.
    FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.CenterHorizontally)) {
        // Delays grow by 90ms per pill: 200, 290, 380 and 470ms. The pills therefore land left to
        // right.
        listOf("Presencia", "SF2", "Excel", "Word").forEachIndexed { i, label ->
            val f = popIn(i * 90L + 200L)
            // Only alpha is clamped, so the pill overshoots its place a little as it lands.
            Box(Modifier.graphicsLayer { alpha = f.coerceIn(0f, 1f); translationY = (1f - f) * 30f }) {
                // The pills share the primary colour, with no distinction for the app's own
                // format.
                Pill(label, MaterialTheme.colorScheme.primary)
            }
        }
    }
}

// ── Pictures (placeholders: one solid shape each) ────────────────────

@Composable
private fun ArtShape(width: Dp, height: Dp, shape: Shape, color: Color) {
    // All guide pictures go through this helper, so changing one size or colour means editing only
    // its Art function.
    Box(Modifier.width(width).height(height).background(color, shape))
}

/**
 * An upward triangle, with its apex at the top centre and its base along the full bottom edge.
 */
private val Triangle = GenericShape { size, _ ->
    moveTo(size.width / 2f, 0f)
    lineTo(size.width, size.height)
    lineTo(0f, size.height)
    close()
}

/** A class card. */
@Composable
private fun ArtNewClass() = ArtShape(200.dp, 130.dp, RoundedCornerShape(28.dp), MaterialTheme.colorScheme.primary)

/** The phone calling out. */
@Composable
private fun ArtStart() = ArtShape(150.dp, 150.dp, CircleShape, MaterialTheme.colorScheme.primary)

/** A new phone waiting for approval. */
@Composable
private fun ArtApprove() = ArtShape(140.dp, 140.dp, CutCornerShape(30), lateColor)

/** The count filling up. */
@Composable
private fun ArtCount() = ArtShape(200.dp, 96.dp, RoundedCornerShape(50), MaterialTheme.colorScheme.primary)

/** A page of the record. */
@Composable
private fun ArtExport() = ArtShape(130.dp, 170.dp, RoundedCornerShape(12.dp), MaterialTheme.colorScheme.primary)

/** An ID card. */
@Composable
private fun ArtLink() = ArtShape(180.dp, 114.dp, RoundedCornerShape(18.dp), MaterialTheme.colorScheme.primary)

/** Waiting for the teacher. */
@Composable
private fun ArtWait() = ArtShape(140.dp, 140.dp, CircleShape, lateColor)

/** The phone looking for the class. */
@Composable
private fun ArtLooking() = ArtShape(150.dp, 130.dp, Triangle, MaterialTheme.colorScheme.primary)

/** Checked in. */
@Composable
private fun ArtPresent() = ArtShape(150.dp, 150.dp, RoundedCornerShape(40.dp), MaterialTheme.colorScheme.primary)
