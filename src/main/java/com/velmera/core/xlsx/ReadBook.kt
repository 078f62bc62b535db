package com.velmera.core.xlsx

/**
 * An in-memory workbook: the sheet names and, per sheet, its rows of cell strings.
 */
class ReadBook(
    val sheetNames: List<String>,
    private val sheets: List<List<List<String>>>
) {
    /** The rows of sheet [name] (matched trimmed, ignoring case), or null if missing. */
    fun sheet(name: String): List<List<String>>? {
        // Only the query is trimmed, not the stored names; if names differ only by case, the first
        // one wins.
        val i = sheetNames.indexOfFirst { it.equals(name.trim(), ignoreCase = true) }
        return if (i < 0) null else sheets[i]
    }
}
