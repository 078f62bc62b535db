package com.velmera.attendance.ui.teacher

import android.content.Context
import android.net.Uri
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.text.Text
import com.google.mlkit.vision.text.TextRecognition
import com.google.mlkit.vision.text.latin.TextRecognizerOptions
import com.velmera.core.Roster
import com.velmera.core.RosterEntry
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.tasks.await
import kotlinx.coroutines.withContext

/** The text ML Kit reads in the picture at [uri], on the phone itself. Throws when it can't. */
private suspend fun recognize(context: Context, uri: Uri): Text {
    val image = withContext(Dispatchers.IO) { InputImage.fromFilePath(context, uri) }
    val recognizer = TextRecognition.getClient(TextRecognizerOptions.DEFAULT_OPTIONS)
    return try {
        recognizer.process(image).await()
    } finally {
        recognizer.close()
    }
}

/** All the text in the picture at [uri], line by line; empty when none could be read. */
suspend fun readPictureText(context: Context, uri: Uri): String = try {
    recognize(context, uri).text
} catch (e: CancellationException) {
    throw e
} catch (e: Exception) {
    ""
}

/** What a picture of a class list gave: the students found, the lines that gave none, and every line read. */
class RosterPicture(val entries: List<RosterEntry>, val skipped: List<String>, val lines: List<String>)

/**
 * Reads a picture of a class list: each line read is a student when it holds an ID (a word of 4
 * or more letters and digits, with at least one digit) and a name (its words with letters);
 * [Roster] makes the entries, so a repeated ID counts once. Throws when the picture can't be read.
 */
suspend fun readRosterPicture(context: Context, uri: Uri): RosterPicture {
    val lines = recognize(context, uri).textBlocks.flatMap { block -> block.lines.map { it.text.trim() } }
        .filter { it.isNotEmpty() }
    val rows = lines.map(::rosterCells)
    val skipped = lines.filterIndexed { i, _ -> Roster.fromRows(listOf(rows[i])).isEmpty() }
    return RosterPicture(Roster.fromRows(rows), skipped, lines)
}

/** One line of a class list as the ID and the name, the columns [Roster.fromRows] reads without a header. */
private fun rosterCells(line: String): List<String> {
    val words = line.split(Regex("\\s+"))
    val id = words.indexOfFirst { w -> w.length >= 4 && w.any(Char::isDigit) && w.all { it.isLetterOrDigit() || it == '-' } }
    val name = words.filterIndexed { i, w -> i != id && w.any(Char::isLetter) }.joinToString(" ")
    return listOf(words.getOrNull(id).orEmpty(), name)
}
