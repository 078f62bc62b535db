/*
 * Runs the teacher side of the app: a hand-built back stack of Route values picks which screen
 * shows, and the home screen lists classes with a banner for any open attendance. It also supports
 * long-press drag reordering, per-class edit and delete menus, an initials badge and a shared
 * create/edit dialog. Each screen reads app.teacher.data as Compose state and writes only through
 * app.teacher calls (createClass, reorder, updateClass, deleteClass), whose new data then
 * recomposes the screens. The last stack entry is the visible screen; go pushes and back pops but
 * never below Home. A class or session route whose target no longer exists in the data pops
 * itself.
 */
package com.velmera.attendance.ui.teacher

import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectDragGesturesAfterLongPress
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex

import com.velmera.attendance.PresenciaApp
import com.velmera.attendance.R
import com.velmera.attendance.data.Role
import com.velmera.attendance.data.TeacherData
import com.velmera.attendance.sync.CloudSync
import com.velmera.attendance.ui.Ambient
import com.velmera.attendance.ui.AppIcon
import com.velmera.attendance.ui.BigButton
import com.velmera.attendance.ui.Card
import com.velmera.attendance.ui.GlassDialog
import com.velmera.attendance.ui.GlassField
import com.velmera.attendance.ui.IconButton
import com.velmera.attendance.ui.Motion
import com.velmera.attendance.ui.Ripple
import com.velmera.attendance.ui.UpdateBanner
import com.velmera.attendance.ui.UpdateButton
import com.velmera.attendance.ui.VSpace
import com.velmera.attendance.ui.Wordmark
import com.velmera.core.Attendance
import com.velmera.core.SchoolClass

import kotlinx.coroutines.launch

@Composable
fun TeacherNav(app: PresenciaApp) {
    // Starts with Home and can never become empty, because back refuses to remove the last entry;
    // it is kept with remember, so it lasts across recompositions but not across activity
    // recreation.
    val stack = remember { mutableStateListOf<Route>(Route.Home) }
    fun go(r: Route) { stack.add(r) }
    fun back() { if (stack.size > 1) stack.removeAt(stack.lastIndex) }
    // Enabled only above Home, so at the root the system back press falls through to the default
    // handling.
    BackHandler(enabled = stack.size > 1) { back() }

    val data by app.teacher.data.collectAsState()
    // Stack size from the previous composition, used to decide the animation direction.
    var lastDepth by remember { mutableStateOf(1) }

    // SideEffect runs after this composition commits, so lastDepth still holds the old size here;
    // pushing from 2 to 3 gives 3 >= 2 (forward), popping from 3 to 2 gives 2 >= 3 (backward), and
    // a recomposition with no navigation counts as forward.
    val forward = stack.size >= lastDepth
    SideEffect { lastDepth = stack.size }

    // Keyed on the visible route, so each navigation reports one page name; a class with no simple
    // name is reported as an empty string.
    LaunchedEffect(stack.last()) { Ambient.page(stack.last()::class.simpleName ?: "") }
    AnimatedContent(
        targetState = stack.last(),
        transitionSpec = Motion.screens(forward),
        label = "screens",
    ) { route ->
        when (route) {
            Route.Home -> HomeScreen(app, ::go)
            is Route.Class -> {
                // The class may have been deleted while its route stayed on the stack; the effect,
                // keyed on the route, pops it once and nothing is drawn for that frame.
                if (data.cls(route.id) == null) LaunchedEffect(route) { back() }
                else ClassScreen(app, route.id, ::go, ::back)
            }
            is Route.SessionDetail -> {
                // Same guard for sessions: a session id missing from data.sessions sends the user
                // back instead of opening an empty detail screen.
                if (data.sessions.none { it.id == route.id }) LaunchedEffect(route) { back() }
                else SessionDetailScreen(app, route.id, ::back)
            }
            Route.Settings -> SettingsScreen(
                app,
                onBack = ::back,
                onOpenAdmin = { go(Route.Admin) },
                onShowGuide = { app.settings.update { s -> s.copy(guidesSeen = s.guidesSeen - Role.TEACHER) } },
            )
            Route.Admin -> AdminScreen(app, ::back)
        }
    }
}

@Composable
private fun HomeScreen(app: PresenciaApp, go: (Route) -> Unit) {
    val data by app.teacher.data.collectAsState()
    val cloudStatus by app.cloud.status.collectAsState()
    var showNewClass by remember { mutableStateOf(false) }

    Column(Modifier.fillMaxSize().padding(horizontal = 20.dp)) {
        // Header
        Row(
            Modifier.fillMaxWidth().padding(vertical = 12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Wordmark(Modifier.weight(1f))
            // The cloud icon needs both a signed-in status and premium; either alone shows
            // nothing.
            if (cloudStatus is CloudSync.Status.SignedIn && app.cloud.premium()) {
                Icon(painterResource(R.drawable.ic_cloud), "Backed up", tint = MaterialTheme.colorScheme.primary)
            }
            UpdateButton(app)
            IconButton(onClick = { go(Route.Settings) }) {
                Icon(painterResource(R.drawable.ic_settings), contentDescription = null)
            }
        }

        Text("Classes", style = MaterialTheme.typography.headlineMedium)
        VSpace(12.dp)
        UpdateBanner(app)
        PremiumBanner(app)

        // Active attendance banner (if any)
        val active = data.active
        // The banner shows only when an attendance is open and its class still exists; an open
        // attendance whose class is gone is silently skipped.
        if (active != null) {
            val sc = data.cls(active.classId)
            if (sc != null) {
                val summary = Attendance.summarize(sc, active)
                Card(onClick = { go(Route.Class(sc.id)) }) {
                    Row(Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
                        Ripple(Modifier.padding(end = 12.dp).fillMaxWidth(0.18f), rings = 2) {
                            Box(Modifier.size(12.dp)) { }
                        }
                        Column(Modifier.weight(1f)) {
                            Text(
                                "Attendance open",
                                color = MaterialTheme.colorScheme.primary,
                                style = MaterialTheme.typography.labelMedium,
                            )
                            Text(sc.name, style = MaterialTheme.typography.titleMedium)
                        }
                        // Shows present-in-room over class size as computed by
                        // Attendance.summarize, e.g. "18/25".
                        Text("${summary.inRoom}/${summary.total}", style = MaterialTheme.typography.headlineSmall)
                    }
                }
                VSpace(12.dp)
            }
        }

        if (data.classes.isEmpty()) {
            // The empty state takes the remaining weight so the New class button stays pinned at
            // the bottom, as it does when the list is shown.
            Box(Modifier.weight(1f).fillMaxWidth(), contentAlignment = Alignment.Center) {
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    AppIcon(96.dp)
                    VSpace(16.dp)
                    Text("No classes yet", style = MaterialTheme.typography.titleLarge)
                    Text(
                        "Create a class, then import its class list with student IDs.",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        textAlign = TextAlign.Center,
                    )
                }
            }
        } else {
            ClassList(app, data, go, Modifier.weight(1f))
        }

        BigButton("New class", { showNewClass = true }, Modifier.padding(vertical = 16.dp))
    }

    if (showNewClass) {
        // The grace period is read from settings at save time, so a new class takes whatever
        // default is current then; the dialog is closed before navigating into the new class's id.
        ClassDialog(
            title = "New class",
            initialName = "",
            initialSubject = "",
            onDismiss = { showNewClass = false },
            onSave = { name, subject ->
                val id = app.teacher.createClass(name, subject, app.settings.state.value.defaultGraceMinutes)
                showNewClass = false
                go(Route.Class(id))
            },
        )
    }
}

@Composable
private fun ClassList(app: PresenciaApp, data: TeacherData, go: (Route) -> Unit, modifier: Modifier) {
    // Holds the stored order; ids below is a local copy that the drag gesture mutates directly.
    val ordered = app.teacher.ordered(data)
    val ids = remember { mutableStateListOf<String>() }
    var dragging by remember { mutableStateOf<String?>(null) }
    // While a row is being dragged the local order leads; otherwise it follows the stored order
    if (dragging == null && ids.toList() != ordered.map { it.id }) {
        // Resyncing writes state during composition, which triggers one more pass; the inequality
        // check stops it once the two lists match, and a running drag is never overwritten by
        // stored data.
        ids.clear()
        ids.addAll(ordered.map { it.id })
    }
    // Rows whose id is not among the current classes are skipped when items are built, so a stale
    // id in ids renders nothing.
    val byId = data.classes.associateBy { it.id }

    // A plain map rather than state, so measuring rows never causes recomposition; it is read only
    // while dragging, to size one step.
    val heights = remember { HashMap<String, Int>() }
    // One offset is shared by all rows, but only the row being dragged applies it.
    val offset = remember { Animatable(0f) }
    val scope = rememberCoroutineScope()
    val haptics = LocalHapticFeedback.current
    val spacingPx = with(LocalDensity.current) { 10.dp.toPx() }
    var options by remember { mutableStateOf<String?>(null) }
    // Set from drag start until the row settles, so the click that can follow a long-press drag
    // does not open the class.
    var held by remember { mutableStateOf(false) }
    var editing by remember { mutableStateOf<SchoolClass?>(null) }
    var deleting by remember { mutableStateOf<SchoolClass?>(null) }
    // Moves one row by delta places and persists the whole new order; e.g. ids [a, b, c] with
    // move(b, 1) gives from 1, to 2 and [a, c, b]. An unknown id or a target outside the list does
    // nothing.
    fun move(id: String, delta: Int) {
        val from = ids.indexOf(id)
        val to = from + delta
        if (from >= 0 && to in ids.indices) {
            ids.removeAt(from)
            ids.add(to, id)
            app.teacher.reorder(ids.toList())
        }
    }

    // Items are keyed by class id, so a moved row keeps its composition and its running
    // pointerInput gesture while it changes place.
    LazyColumn(modifier = modifier, verticalArrangement = Arrangement.spacedBy(10.dp)) {
        items(ids.toList(), key = { it }) { id ->
            val sc = byId[id] ?: return@items
            val isDragging = dragging == id
            // Animates 0 to 1 while dragged; the same value raises zIndex so the row draws over
            // its neighbours and grows it by up to 3%.
            val lift by animateFloatAsState(if (isDragging) 1f else 0f, label = "lift")
            Box(
                Modifier
                    .zIndex(lift)
                    .graphicsLayer {
                        translationY = if (isDragging) offset.value else 0f
                        scaleX = 1f + 0.03f * lift
                        scaleY = 1f + 0.03f * lift
                    }
                    .onSizeChanged { heights[id] = it.height }
                    .pointerInput(id) {
                        // Dragging starts only after a long press, leaving ordinary scrolling and
                        // taps to the list and card.
                        detectDragGesturesAfterLongPress(
                            onDragStart = {
                                haptics.performHapticFeedback(HapticFeedbackType.LongPress)
                                held = true
                                dragging = id
                            },
                            onDragEnd = {
                                scope.launch {
                                    // The row glides back to its slot before dragging is cleared,
                                    // and held is reset last so a click cannot slip in
                                    // mid-animation.
                                    offset.animateTo(0f)
                                    dragging = null
                                    held = false
                                }
                            },
                            onDragCancel = {
                                scope.launch {
                                    offset.animateTo(0f)
                                    dragging = null
                                    held = false
                                }
                            },
                            onDrag = { change, amount ->
                                change.consume()
                                scope.launch {
                                    // Offset accumulates the finger's vertical travel; with a 200
                                    // px row and 10 dp spacing at density 2 (20 px), the step is
                                    // 220, so past 110 px the row moves down one place.
                                    offset.snapTo(offset.value + amount.y)
                                    // One row height plus the list spacing moves the row by one place
                                    val step = (heights[id] ?: 0) + spacingPx
                                    // After moving, offset is reduced by a full step (e.g. 115
                                    // becomes -105), so the row stays under the finger in its new
                                    // slot; the first and last rows cannot move past the ends.
                                    if (offset.value > step / 2 && ids.indexOf(id) < ids.lastIndex) {
                                        move(id, 1)
                                        offset.snapTo(offset.value - step)
                                    } else if (offset.value < -step / 2 && ids.indexOf(id) > 0) {
                                        move(id, -1)
                                        offset.snapTo(offset.value + step)
                                    }
                                }
                            },
                        )
                    },
            ) {
                // Taps are ignored while a drag holds the row.
                Card(onClick = { if (!held) go(Route.Class(sc.id)) }) {
                    Row(Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
                        // The badge is filled when this class holds the open attendance.
                        ClassMark(sc.name, data.active?.classId == sc.id)
                        Column(Modifier.weight(1f).padding(start = 12.dp)) {
                            Text(sc.name, style = MaterialTheme.typography.titleMedium)
                            if (sc.subject.isNotEmpty()) {
                                Text(sc.subject, color = MaterialTheme.colorScheme.onSurfaceVariant)
                            }
                        }
                        Box {
                            IconButton(onClick = { options = id }) {
                                Icon(painterResource(R.drawable.ic_settings), contentDescription = null)
                            }
                            // options holds the id of the row whose menu is open, so at most one
                            // menu shows at a time.
                            DropdownMenu(expanded = options == id, onDismissRequest = { options = null }) {
                                DropdownMenuItem(text = { Text("Edit") }, onClick = { options = null; editing = sc })
                                DropdownMenuItem(text = { Text("Delete") }, onClick = { options = null; deleting = sc })
                            }
                        }
                    }
                }
            }
        }
        // Trailing space so the last card is not flush against the New class button.
        item { Spacer(Modifier.height(8.dp)) }
    }

    // Edited name and subject are trimmed before being stored; closing the dialog is left to after
    // the update call.
    editing?.let { sc ->
        ClassDialog("Edit class", sc.name, sc.subject, { editing = null }, { n, s ->
            app.teacher.updateClass(sc.id) { it.copy(name = n.trim(), subject = s.trim()) }
            editing = null
        })
    }
    // Confirming deletes the class through app.teacher and closes the dialog; dismissing only
    // clears the pending choice.
    deleting?.let { sc ->
        GlassDialog(
            title = "Delete ${sc.name}?",
            onDismiss = { deleting = null },
            confirmLabel = "Delete",
            onConfirm = { app.teacher.deleteClass(sc.id); deleting = null },
            message = "Its class list and every session are removed from this phone. A cloud backup is not touched.",
            danger = true,
        )
    }
}

/**
 * Derives up to three badge characters from the first run of digits anywhere in the name and from
 * its first word. "10A Science" gives first word "10A", which starts with "10" and is longer, so
 * "10A". "Grade 10 - Rizal" gives number "10" plus first letter G, so "10G". "7" has no letter and
 * gives "7". "Math" has no number and gives "MA". A name with no letters or digits gives "?".
 */
fun classInitials(name: String): String {
    val number = Regex("\\d+").find(name)?.value
    val words = name.split(Regex("[^A-Za-z0-9]+")).filter { it.isNotEmpty() }
    val first = words.firstOrNull().orEmpty()
    if (number != null && first.startsWith(number) && first.length > number.length) {
        return first.take(3).uppercase()
    }
    if (number != null) {
        val letter = first.firstOrNull { it.isLetter() }
        if (letter != null) return "$number$letter".uppercase().take(3)
    }
    if (number != null) {
        return number.take(3)
    }
    return first.take(2).uppercase().ifEmpty { "?" }
}

/**
 * A 52 dp rounded badge with the class initials, solid primary when live and a 14%-alpha tint of
 * primary otherwise.
 */
@Composable
fun ClassMark(name: String, live: Boolean) {
    val colors = MaterialTheme.colorScheme
    Box(
        Modifier
            .size(52.dp)
            .background(if (live) colors.primary else colors.primary.copy(alpha = 0.14f), RoundedCornerShape(16.dp)),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            classInitials(name),
            color = if (live) colors.onPrimary else colors.primary,
            maxLines = 1,
            style = MaterialTheme.typography.titleSmall,
        )
    }
}

/**
 * Serves both creating and editing; an empty initialName selects the create label, icon and hint.
 * The fields use rememberSaveable, so typed text survives recreation, and the initial values are
 * read only when the dialog first appears.
 */
@Composable
fun ClassDialog(
    title: String,
    initialName: String,
    initialSubject: String,
    onDismiss: () -> Unit,
    onSave: (String, String) -> Unit,
) {
    var name by rememberSaveable { mutableStateOf(initialName) }
    var subject by rememberSaveable { mutableStateOf(initialSubject) }
    // A blank name does nothing, matching the disabled confirm button; otherwise the text is
    // passed on as typed, and trimming is left to the caller.
    val save = { if (name.isNotBlank()) onSave(name, subject) }
    GlassDialog(
        title = title,
        onDismiss = onDismiss,
        confirmLabel = if (initialName.isEmpty()) "Create" else "Save",
        onConfirm = save,
        message = if (initialName.isEmpty()) "Give it a name your students will recognise." else null,
        icon = if (initialName.isEmpty()) R.drawable.ic_add else R.drawable.ic_settings,
        confirmEnabled = name.isNotBlank(),
    ) {
        GlassField(name, { name = it }, "Class name, e.g. Grade 10 - Rizal", autoFocus = true)
        VSpace(10.dp)
        // The keyboard's done action on the last field runs the same save as the confirm button.
        GlassField(subject, { subject = it }, "Subject (optional)", last = true, onDone = save)
    }
}
