/*
 * Reads an .xlsx from a stream into a map of entries. It takes the sheet names and relationship
 * ids from workbook.xml and resolves each id through the workbook's .rels to a sheet part. Each
 * sheet becomes a rectangular grid of cell text, with shared strings looked up. ReadBook pairs the
 * names with the grids in workbook order. Parts reuses sheetEntries, relationshipTargets and
 * column when writing cells back.
 */
package com.velmera.core.xlsx

import org.w3c.dom.Element
import java.io.InputStream
import java.util.zip.ZipInputStream
import javax.xml.parsers.DocumentBuilderFactory

/**
 * Reads the modern Excel format, the `.xlsx` zip: the sheet names and the text of each cell, as
 * [XlsReader] does for `.xls`.
 */
object XlsxReader {

    /**
     * The running total of unzipped bytes is checked after each entry is read against
     * XlsReader.MAX_BYTES.
     */
    fun read(input: InputStream): ReadBook {
        val parts = HashMap<String, ByteArray>()
        ZipInputStream(input).use { zin ->
            while (true) {
                val e = zin.nextEntry ?: break
                if (!e.isDirectory) {
                    // A leading slash is removed so that entry names match keys such as
                    // "xl/workbook.xml".
                    parts[e.name.removePrefix("/")] = zin.readBytes()
                    require(parts.values.sumOf { it.size } <= XlsReader.MAX_BYTES) {
                        "That spreadsheet is too big to read here."
                    }
                }
            }
        }
        val workbook = parts["xl/workbook.xml"]?.toString(Charsets.UTF_8)
            ?: throw IllegalArgumentException("That isn't an Excel .xlsx file.")
        val targets = relationshipTargets(parts["xl/_rels/workbook.xml.rels"]?.toString(Charsets.UTF_8).orEmpty())
        val strings = parts["xl/sharedStrings.xml"]?.let { sharedStrings(it) }.orEmpty()
        val sheets = sheetEntries(workbook)
        val grids = sheets.map { (_, id) ->
            val target = targets[id]
            val path = when {
                target == null -> null
                target.startsWith("/") -> target.removePrefix("/")
                else -> "xl/$target"
            }
            // A missing relationship or part gives an empty grid, so names and grids stay aligned
            // by index.
            path?.let { parts[it] }?.let { readSheet(it, strings) }.orEmpty()
        }
        return ReadBook(sheets.map { it.first }, grids)
    }

    /** The sheets of workbook.xml in order: (name, relationship id). */
    fun sheetEntries(workbookXml: String): List<Pair<String, String>> =
        elements(parse(workbookXml.toByteArray(Charsets.UTF_8)), "sheet").map { sheet ->
            sheet.getAttribute("name") to (0 until sheet.attributes.length)
                .map { sheet.attributes.item(it) }
                .firstOrNull { it.localName == "id" || it.nodeName.endsWith(":id") }?.nodeValue.orEmpty()
        }

    /** Relationship id → target, from a .rels part; an empty text gives none. */
    fun relationshipTargets(relsXml: String): Map<String, String> {
        // Blank text, such as that from a missing .rels entry, gives an empty map rather than a
        // parse error.
        if (relsXml.isBlank()) return emptyMap()
        return elements(parse(relsXml.toByteArray(Charsets.UTF_8)), "Relationship")
            .associate { it.getAttribute("Id") to it.getAttribute("Target") }
    }

    private fun parse(bytes: ByteArray): Element = try {
        DocumentBuilderFactory.newInstance().apply { isNamespaceAware = true }
            .newDocumentBuilder().parse(bytes.inputStream()).documentElement
    } catch (e: Exception) {
        throw IllegalArgumentException("That .xlsx file looks damaged. Open it in Excel and save it again.")
    }

    private fun elements(root: Element, localName: String): List<Element> {
        // The wildcard namespace matches descendants at any depth, whatever their prefix.
        val list = root.getElementsByTagNameNS("*", localName)
        return List(list.length) { list.item(it) as Element }
    }

    /** The text of each shared string, its phonetic runs left out. */
    private fun sharedStrings(bytes: ByteArray): List<String> =
        elements(parse(bytes), "si").map { si ->
            elements(si, "t").filter { (it.parentNode as? Element)?.localName != "rPh" }
                .joinToString("") { it.textContent }
        }

    /**
     * Rows and cells without an r attribute take the position after the previous one.
     */
    private fun readSheet(bytes: ByteArray, strings: List<String>): List<List<String>> {
        val cells = HashMap<Long, String>()
        var maxRow = -1
        var maxCol = -1
        var nextRow = 0
        for (row in elements(parse(bytes), "row")) {
            val r = row.getAttribute("r").toIntOrNull()?.minus(1) ?: nextRow
            nextRow = r + 1
            var nextCol = 0
            for (c in elements(row, "c")) {
                val col = c.getAttribute("r").takeIf { it.isNotEmpty() }?.let(::column) ?: nextCol
                nextCol = col + 1
                val value = cellText(c, strings)
                // Empty cells never widen the grid; the row count is capped as XlsReader caps it.
                if (value.isEmpty() || r >= 20000) continue
                // The key packs row and column into one Long, unique while the column stays below
                // 16384.
                cells[r.toLong() * 16384 + col] = value
                if (r > maxRow) maxRow = r
                if (col > maxCol) maxCol = col
            }
        }
        // The grid is (maxRow+1) by (maxCol+1), with "" where there is no cell. A sheet with no
        // text gives an empty list.
        return List(maxRow + 1) { row -> List(maxCol + 1) { cells[row.toLong() * 16384 + it].orEmpty() } }
    }

    /** 0-based column of a cell reference such as "AB12". */
    internal fun column(ref: String): Int =
        ref.takeWhile { it.isLetter() }.uppercase().fold(0) { n, ch -> n * 26 + (ch - 'A' + 1) } - 1

    /**
     * The t attribute picks the reading. For "s", the value is an index into the shared strings,
     * and "" when out of range. "inlineStr" joins its t elements. "b" becomes TRUE or FALSE.
     * Errors become "". Anything else that parses as a number is formatted by XlsReader.number,
     * and otherwise the text is kept as is.
     */
    private fun cellText(c: Element, strings: List<String>): String {
        val v = elements(c, "v").firstOrNull()?.textContent.orEmpty()
        return when (c.getAttribute("t")) {
            "s" -> v.trim().toIntOrNull()?.let { strings.getOrNull(it) }.orEmpty()
            "inlineStr" -> elements(c, "t").joinToString("") { it.textContent }
            "str" -> v
            "b" -> if (v.trim() == "1") "TRUE" else "FALSE"
            "e" -> ""
            else -> v.trim().toDoubleOrNull()?.let(XlsReader::number) ?: v
        }
    }

}
