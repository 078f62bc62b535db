/*
 * Holds an Office zip as an ordered map from entry name to bytes, so that callers can edit single
 * entries and zip them back in the same order. A caller unzips, finds or parses a part, changes it
 * and zips the map again. sheetPath resolves a sheet name to its part through XlsxReader's readers
 * of workbook.xml and its relationships. setCells writes text into a sheet. dropCalcChain removes
 * the calculation chain and the entries that name it once cells have changed. Damaged input
 * surfaces as IllegalArgumentException carrying a message meant for the user.
 */
package com.velmera.core.xlsx

import org.w3c.dom.Document
import org.w3c.dom.Element
import java.io.ByteArrayOutputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream
import java.util.zip.ZipOutputStream
import javax.xml.parsers.DocumentBuilderFactory
import javax.xml.transform.OutputKeys
import javax.xml.transform.TransformerFactory
import javax.xml.transform.dom.DOMSource
import javax.xml.transform.stream.StreamResult

/** The parts of an Office file (a zip), read and written in their original order. */
internal object Parts {
    /**
     * This is the SpreadsheetML namespace, used both to find sheet elements and to create new
     * ones.
     */
    const val MAIN = "http://schemas.openxmlformats.org/spreadsheetml/2006/main"

    fun unzip(bytes: ByteArray): LinkedHashMap<String, ByteArray> {
        val parts = LinkedHashMap<String, ByteArray>()
        try {
            ZipInputStream(bytes.inputStream()).use { zin ->
                while (true) {
                    val e = zin.nextEntry ?: break
                    // Directory entries are skipped, so they are not written back. If two entries
                    // share a name, the later one wins.
                    if (!e.isDirectory) parts[e.name] = zin.readBytes()
                }
            }
        } catch (e: java.io.IOException) {
            // ZipException is an IOException, so a corrupt archive also ends here with the
            // user-facing message.
            throw IllegalArgumentException("That file looks damaged. Open it and save a copy.")
        }
        return parts
    }

    fun zip(parts: Map<String, ByteArray>): ByteArray {
        val out = ByteArrayOutputStream()
        // use closes the stream, which writes the zip's central directory before out is read
        // below.
        ZipOutputStream(out).use { zout ->
            parts.forEach { (name, bytes) ->
                zout.putNextEntry(ZipEntry(name))
                zout.write(bytes)
                zout.closeEntry()
            }
        }
        return out.toByteArray()
    }

    /** Drops a stale calculation chain with the relationship and content type that name it; Excel rebuilds it. */
    fun dropCalcChain(parts: MutableMap<String, ByteArray>) {
        // When the package has no calc chain, nothing changes. Otherwise the regex removes only
        // self-closing Relationship or Override elements whose attributes mention calcChain.
        if (parts.remove("xl/calcChain.xml") == null) return
        for (name in listOf("xl/_rels/workbook.xml.rels", "[Content_Types].xml")) {
            val text = parts[name]?.toString(Charsets.UTF_8) ?: continue
            parts[name] = text.replace(Regex("""<(Relationship|Override)\b[^>]*calcChain[^>]*/>"""), "").toByteArray(Charsets.UTF_8)
        }
    }

    fun parse(bytes: ByteArray): Document = try {
        // Namespace awareness is needed for the getElementsByTagNameNS and localName lookups used
        // by callers and by children.
        DocumentBuilderFactory.newInstance().apply { isNamespaceAware = true }.newDocumentBuilder().parse(bytes.inputStream())
    } catch (e: Exception) {
        throw IllegalArgumentException("That file looks damaged. Open it and save a copy.")
    }

    fun write(doc: Document): ByteArray {
        val out = ByteArrayOutputStream()
        // The default transformer copies the tree as it stands; only the encoding is set, so no
        // indentation is added.
        TransformerFactory.newInstance().newTransformer().apply {
            setOutputProperty(OutputKeys.ENCODING, "UTF-8")
        }.transform(DOMSource(doc), StreamResult(out))
        return out.toByteArray()
    }

    /**
     * This returns direct children only, matched by local name in any namespace. A nested table's
     * rows are therefore not counted as rows of the outer table.
     */
    fun children(parent: Element, localName: String): List<Element> {
        val out = ArrayList<Element>()
        var n = parent.firstChild
        while (n != null) {
            if (n is Element && n.localName == localName) out.add(n)
            n = n.nextSibling
        }
        return out
    }

    /** The path of the sheet called [name], through the workbook's relationships. */
    fun sheetPath(parts: Map<String, ByteArray>, name: String): String? {
        val wb = parts["xl/workbook.xml"]?.toString(Charsets.UTF_8) ?: return null
        val rels = XlsxReader.relationshipTargets(parts["xl/_rels/workbook.xml.rels"]?.toString(Charsets.UTF_8).orEmpty())
        val target = XlsxReader.sheetEntries(wb).firstOrNull { it.first == name }?.second?.let { rels[it] } ?: return null
        // Relative targets are under xl/: "worksheets/sheet2.xml" becomes
        // "xl/worksheets/sheet2.xml". A leading slash marks a path from the package root.
        return if (target.startsWith("/")) target.removePrefix("/") else "xl/$target"
    }

    /**
     * Writes text into cells of a sheet's XML, keyed by (0-based row, 0-based column); each cell
     * keeps its style, and a cell holding a formula is left to it.
     */
    fun setCells(sheetXml: ByteArray, cells: Map<Pair<Int, Int>, String>): ByteArray {
        val doc = parse(sheetXml)
        val sheetData = doc.getElementsByTagNameNS(MAIN, "sheetData").item(0) as? Element
            ?: throw IllegalArgumentException("That sheet has no cells to fill.")
        // Rows and cells are looked up afresh for each entry, because earlier entries may have
        // inserted new ones.
        for ((at, text) in cells) {
            val (r, c) = at
            val rowNum = r + 1
            val rows = children(sheetData, "row")
            val row = rows.firstOrNull { it.getAttribute("r").toIntOrNull() == rowNum }
                ?: doc.createElementNS(MAIN, "row").also { nr ->
                    nr.setAttribute("r", rowNum.toString())
                    // A new row goes before the first row with a higher number, which keeps rows
                    // ascending. A null reference appends it, and rows without a numeric r count
                    // as 0.
                    sheetData.insertBefore(nr, rows.firstOrNull { (it.getAttribute("r").toIntOrNull() ?: 0) > rowNum })
                }
            // The spans attribute is dropped because the new cell may fall outside the range it
            // states.
            row.removeAttribute("spans")
            val ref = com.velmera.core.ClassRecord.col(c) + rowNum
            val cellsOfRow = children(row, "c")
            val cell = cellsOfRow.firstOrNull { it.getAttribute("r") == ref }
                ?: doc.createElementNS(MAIN, "c").also { nc ->
                    nc.setAttribute("r", ref)
                    // A new cell goes before the first cell further right, keeping cells in column
                    // order.
                    row.insertBefore(nc, cellsOfRow.firstOrNull { XlsxReader.column(it.getAttribute("r")) > c })
                }
            // Cells with a formula, such as total rows worked out by the sheet, keep their
            // formula, and the value is not written.
            if (children(cell, "f").isNotEmpty()) continue
            while (cell.firstChild != null) cell.removeChild(cell.firstChild)
            // Old children, including any shared-string v, are removed first. The text is then
            // stored inline, so sharedStrings.xml needs no change. The s style attribute is never
            // touched.
            cell.setAttribute("t", "inlineStr")
            val inline = doc.createElementNS(MAIN, "is")
            inline.appendChild(doc.createElementNS(MAIN, "t").also { it.textContent = text })
            cell.appendChild(inline)
        }
        // The sheet's stated extent changed with the new cells; Excel works it out again.
        doc.getElementsByTagNameNS(MAIN, "dimension").item(0)?.let { it.parentNode.removeChild(it) }
        return write(doc)
    }

}
