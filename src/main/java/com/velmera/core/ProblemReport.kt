package com.velmera.core

import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale

/**
 * Turns the app's recent events into the text of a problem report.
 *
 * Pure string building: version, device, mode, the person's note and the
 * recent events, oldest first.
 */
object ProblemReport {
    /** Caps on the number of events and the length of one message. */
    const val MAX_EVENTS = 120
    const val MAX_MESSAGE = 300

    /**
     * A fixed locale keeps month names the same on every device.
     */
    private val stamp = DateTimeFormatter.ofPattern("d MMM HH:mm:ss", Locale.US)

    /** Collapse whitespace/control characters and bound the length of one fact. */
    fun clean(s: String, max: Int = MAX_MESSAGE): String {
        // Newlines and tabs become spaces so each fact stays on one report line; the resulting
        // runs of spaces then collapse to one.
        val oneLine = s.map { if (Character.isISOControl(it)) ' ' else it }
            .joinToString("").replace(Regex(" {2,}"), " ").trim()
        // The ellipsis counts toward max, so the result is at most max characters: "abcdefg" with
        // max 5 becomes "abcd…".
        return if (oneLine.length <= max) oneLine else oneLine.take(max - 1) + "…"
    }

    fun build(
        appVersion: String,
        build: Int,
        android: String,
        device: String,
        mode: String,
        note: String,
        events: List<ProblemEvent>,
        zone: ZoneId = ZoneId.systemDefault(),
        now: Long = System.currentTimeMillis(),
    ): String = buildString {
        appendLine("Presencia problem report")
        appendLine("Version $appVersion ($build) · $android · ${clean(device, 80)}")
        appendLine("Mode: $mode · sent ${stamp.format(Instant.ofEpochMilli(now).atZone(zone))}")
        appendLine()
        val whatHappened = clean(note, 600)
        appendLine("What went wrong: ${whatHappened.ifEmpty { "(not said)" }}")
        appendLine()

        // Sorting before takeLast keeps the newest MAX_EVENTS events while still listing them
        // oldest first.
        val shown = events.sortedBy { it.atMillis }.takeLast(MAX_EVENTS)
        if (shown.isEmpty()) {
            appendLine("No errors were noted by the app.")
        } else {
            appendLine("Recent events (oldest first):")
            shown.forEach { event ->
                appendLine(
                    "${stamp.format(Instant.ofEpochMilli(event.atMillis).atZone(zone))}  " +
                        "${clean(event.area, 24)}: ${clean(event.message)}",
                )
            }
        }
    }
}

/** One thing the app noted, for a problem report. */
@kotlinx.serialization.Serializable
data class ProblemEvent(val atMillis: Long, val area: String, val message: String)
