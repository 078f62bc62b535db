package com.velmera.core

import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale

/** The files a class record can be exported as. */
enum class ExportFormat { PRESENCIA, SF2, OWN_SHEET, WORD_FORM }

/** What an exported record says about where it comes from. */
data class RecordInfo(val zone: ZoneId, val school: String, val teacher: String)

/** Times and dates as the app prints them, in English whatever the phone's language. */
object Reports {
    private val time = DateTimeFormatter.ofPattern("h:mm a", Locale.US)
    private val date = DateTimeFormatter.ofPattern("EEE, MMM d, yyyy", Locale.US)

    fun time(millis: Long, zone: ZoneId): String = time.format(Instant.ofEpochMilli(millis).atZone(zone))
    fun date(millis: Long, zone: ZoneId): String = date.format(Instant.ofEpochMilli(millis).atZone(zone))
}
