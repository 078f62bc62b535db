package com.velmera.attendance.ui.teacher

import android.content.Context
import android.net.Uri

import com.velmera.core.Roster
import com.velmera.core.RosterEntry
import com.velmera.core.Sf2
import com.velmera.core.xlsx.ReadBook
import com.velmera.core.xlsx.XlsReader
import com.velmera.core.xlsx.XlsxReader

import java.io.ByteArrayInputStream
import java.io.OutputStream

/**
 * Open a workbook in either Excel format. The old `.xls` is an OLE file and
 * goes to [XlsReader]; the modern `.xlsx` is a zip and goes to [XlsxReader];
 * anything else is refused with a readable message.
 */
fun openBook(bytes: ByteArray): ReadBook = when {
    // The OLE test comes first, so .xls files never reach the zip check.
    XlsReader.looksLikeOle(bytes) -> XlsReader.read(bytes)
    // An .xlsx is a zip archive, and zip files start with "PK" (0x50 0x4B). The size test guards
    // the two reads, and a file of two bytes or fewer falls through to the error.
    bytes.size > 2 && bytes[0] == 0x50.toByte() && bytes[1] == 0x4B.toByte() ->
        XlsxReader.read(ByteArrayInputStream(bytes))
    else -> throw IllegalArgumentException(
        "That doesn't look like an Excel file. Pick an .xlsx or .xls file.",
    )
}

const val XLSX_MIME =
    "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"
// Excel's older `.xls`, read by XlsReader.
const val XLS_MIME = "application/vnd.ms-excel"
const val DOCX_MIME =
    "application/vnd.openxmlformats-officedocument.wordprocessingml.document"

// Open-dialog filter for the class roster: CSV and text, both Excel formats,
// images, and the generic binary type for files with no specific MIME type.
val ROSTER_MIMES = arrayOf(
    "text/csv", "text/comma-separated-values", "text/plain",
    XLSX_MIME, XLS_MIME, "image/*", "application/octet-stream",
)

// The SF2 form is an Excel workbook.
val SF2_MIMES = arrayOf(XLSX_MIME, XLS_MIME, "application/octet-stream")

/** Read raw bytes of a picked document, or fail with a reported message. */
fun readRawBytes(context: Context, uri: Uri): ByteArray =
    context.contentResolver.openInputStream(uri)?.use { it.readBytes() }
        ?: throw IllegalArgumentException("Couldn't open that file.")

// Magic bytes of PNG, JPEG and WebP images.
fun looksLikeImage(bytes: ByteArray): Boolean {
    // The WebP test reads bytes[9], and anything of 12 bytes or fewer counts as not an image.
    if (bytes.size <= 12) return false
    val png = bytes[0] == 0x89.toByte() && bytes[1] == 0x50.toByte() &&
        bytes[2] == 0x4E.toByte() && bytes[3] == 0x47.toByte()
    val jpeg = bytes[0] == 0xFF.toByte() && bytes[1] == 0xD8.toByte() && bytes[2] == 0xFF.toByte()
    // WebP files begin "RIFF" with "WEBP" at offset 8. Only the first two bytes of each are
    // compared.
    val webp = bytes[0] == 0x52.toByte() && bytes[1] == 0x49.toByte() &&
        bytes[8] == 0x57.toByte() && bytes[9] == 0x45.toByte()
    return png || jpeg || webp
}

/**
 * Read a class register (CSV **or** Excel) into roster rows.
 *
 * For Excel, the SF2 sheet is used when one is recognised, otherwise the first
 * sheet that yields roster rows. If no sheet does, the result is empty.
 */
fun readRoster(context: Context, uri: Uri): List<RosterEntry> {
    val bytes = readRawBytes(context, uri)
    // A photo is read another way; refuse it here.
    if (looksLikeImage(bytes)) {
        throw IllegalArgumentException("That's a picture; it is read a different way.")
    }
    // This is the same OLE-or-zip test openBook applies, so openBook never throws here. Everything
    // else is read as CSV.
    return if (XlsReader.looksLikeOle(bytes) || (bytes.size > 2 && bytes[0] == 0x50.toByte() && bytes[1] == 0x4B.toByte())) {
        val book = openBook(bytes)
        val sf2 = Sf2.detect(book.sheetNames)
        if (sf2 != null) {
            // Only name and sex come from the SF2 learners, and the first field is left empty. A
            // missing sheet parses as no rows.
            Sf2.parse(book.sheet(sf2) ?: emptyList()).learners
                .map { RosterEntry("", it.name, it.sex) }
        } else {
            // Take the first sheet that yields roster rows.
            val sheet = book.sheetNames.asSequence()
                .mapNotNull { book.sheet(it) }
                .firstOrNull { Roster.fromRows(it).isNotEmpty() }
                .orEmpty()
            // When no sheet matched, this parses an empty list.
            Roster.fromRows(sheet)
        }
    } else {
        // String(bytes) uses the platform default charset, which on Android is UTF-8.
        Roster.fromRows(Roster.parseCsv(String(bytes)))
    }
}

/**
 * A message when [bytes] is an old OLE Office file (.xls or .doc), telling the
 * teacher to re-save it in the modern format, or null when it is fine to parse.
 */
fun oldOfficeFormat(bytes: ByteArray): String? = when {
    XlsReader.looksLikeOle(bytes) ->
        "That's an old-format file (.xls or .doc). Open it in Excel, Word or Google Sheets, " +
            "choose Save as .xlsx (or .docx), and pick the new file."
    else -> null
}

/** Read the bytes of a picked document, rejecting old-format Office files. */
fun readBytes(context: Context, uri: Uri): ByteArray {
    val bytes = context.contentResolver.openInputStream(uri)?.use { it.readBytes() }
        ?: throw IllegalArgumentException("Couldn't open that file.")
    // Unlike readRawBytes, this refuses every OLE file, .xls included.
    oldOfficeFormat(bytes)?.let { throw IllegalArgumentException(it) }
    return bytes
}

/**
 * Read an SF2 form into its parsed block, from the recognised SF2 sheet or,
 * when none is recognised, the last sheet of the workbook.
 */
fun readSf2(context: Context, uri: Uri): Sf2.Parsed {
    val book = openBook(readRawBytes(context, uri))
    // last() throws NoSuchElementException when the workbook lists no sheets.
    val sf2 = Sf2.detect(book.sheetNames) ?: book.sheetNames.last()
    return Sf2.parse(book.sheet(sf2) ?: emptyList())
}

/**
 * Open [uri] for writing (truncating it) and hand the stream to [block].
 * A null stream writes nothing.
 */
fun writeTo(context: Context, uri: Uri, block: (OutputStream) -> Unit) {
    // The mode "wt" truncates, so a shorter write leaves none of the old content behind.
    context.contentResolver.openOutputStream(uri, "wt")?.use(block)
}

/** Keeps letters, digits, spaces, `_` and `-`; spaces to dashes; "class" when nothing is left. */
fun fileSafe(s: String): String =
    s.replace(Regex("[^A-Za-z0-9 _-]"), "").trim().replace(' ', '-').ifEmpty { "class" }
