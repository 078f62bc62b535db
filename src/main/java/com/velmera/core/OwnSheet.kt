package com.velmera.core

import com.velmera.core.xlsx.Parts
import com.velmera.core.xlsx.XlsxReader
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale

// Put one class's attendance on the teacher's OWN sheet.
//
// The first sheet's raw XML is read straight out of the original zip and only
// the header row and the student rows get cells appended; every other part of
// the workbook is carried over unchanged. XlsxReader is only used to read the
// cells for matching: we never save through it.
//
// The result is always a NEW file; the template bytes are not modified.
object OwnSheet {

    /**
     * Locale.US keeps the month abbreviations in English whatever the device locale, as in "Mar
     * 5".
     */
    private val dateHead = DateTimeFormatter.ofPattern("MMM d", Locale.US)

    /**
     * Fill the class's sessions into the teacher's own workbook → the bytes of
     * one complete .xlsx. On the first sheet the header row is found by its
     * student-name / ID headings and extended with a date column per session
     * plus Present/Late/Absent totals; each matched student row gets P/L/A per
     * session plus its totals. Members not on the sheet are appended below it.
     */
    fun fill(
        template: ByteArray,
        cls: SchoolClass,
        all: List<Session>,
        zone: ZoneId,
    ): ByteArray {
        // Sessions are sorted by start time so the date columns run oldest first. marksOf maps
        // over this same list, which keeps each mark under its date.
        val sessions = all.filter { it.classId == cls.id }.sortedBy { it.startedAt }

        // Raw parts of the template, in their original order.
        val entries = Parts.unzip(template)

        // Read for matching only — never rewritten, never saved.
        val book = XlsxReader.read(template.inputStream())
        val sheetPath = firstSheetPath(entries)
            ?: throw IllegalArgumentException("Couldn't find the first sheet in that file.")
        val rows = book.sheet(book.sheetNames.first()).orEmpty()

        val (headerRow, idCol, nameCol) = findHeader(rows)
            ?: throw IllegalArgumentException(
                "Couldn't find a Name or Student ID heading in the first sheet."
            )
        // New columns start right after the widest row, and the block of members not on the sheet
        // goes under its last row; cells and rows that hold only a style count too. getValue can't
        // fail, since firstSheetPath only returns a path that is a key of entries.
        val raw = entries.getValue(sheetPath).toString(Charsets.UTF_8)
        val cols = maxOf(rows.maxOf { it.size }, Regex("""<c\b[^>]*?\br="([A-Z]+)\d+"""").findAll(raw).maxOfOrNull { XlsxReader.column(it.groupValues[1]) + 1 } ?: 0)
        val lastRow = maxOf(rows.size, Regex("""<row\b[^>]*?\br="(\d+)"""").findAll(raw).maxOfOrNull { it.groupValues[1].toInt() } ?: 0)

        fun totals(marks: List<String>) = listOf(
            marks.count { it == "P" }.toString(),
            marks.count { it == "L" }.toString(),
            marks.count { it == "A" }.toString(),
        )

        // One P/L/A per session; no record counts as absent.
        val marksOf = { m: Member ->
            sessions.map { s ->
                when (s.records.firstOrNull { it.memberId == m.memberId }?.mark) {
                    null -> "A"
                    Mark.PRESENT -> "P"
                    Mark.LATE -> "L"
                }
            }
        }

        // 1-based sheet row → cells appended from column [cols] on.
        val added = LinkedHashMap<Int, List<String>>()
        added[headerRow + 1] = sessions.map { s ->
            dateHead.format(Instant.ofEpochMilli(s.startedAt).atZone(zone))
        } + listOf("Present", "Late", "Absent")

        // Student rows: matched by studentId first, then by name per the Names
        // rule. Each member is filled on the first row that matches it.
        val placed = HashSet<String>()
        // List index r is treated as sheet row r + 1. The same mapping is used for the header and
        // the appended block.
        for (r in headerRow + 1 until rows.size) {
            val row = rows[r]
            val sidCell = if (idCol >= 0) row.getOrNull(idCol).orEmpty().trim() else ""
            val nameCell = if (nameCol >= 0) row.getOrNull(nameCol).orEmpty().trim() else ""
            if (sidCell.isEmpty() && nameCell.isEmpty()) continue
            // A Student ID match wins over a name match. If a row's ID matches nobody, the row
            // falls back to its name cell.
            val m = cls.members.firstOrNull { c ->
                sidCell.isNotEmpty() &&
                    Desk.normalizeStudentId(c.studentId) == Desk.normalizeStudentId(sidCell)
            } ?: cls.members.firstOrNull { c ->
                nameCell.isNotEmpty() && Names.same(c.name, nameCell)
            } ?: continue
            // When two rows match the same member, only the first is filled and later rows are
            // left as they were.
            if (placed.add(m.memberId)) {
                val marks = marksOf(m)
                added[r + 1] = marks + totals(marks)
            }
        }

        // Members that aren't on this sheet are never dropped: appended as one
        // clearly-marked block under the sheet's last row.
        val extra = cls.members
            .filter { it.memberId !in placed }
            .sortedBy { it.name.lowercase() }
        // 1-based sheet row → (0-based column, text).
        val appended = LinkedHashMap<Int, List<Pair<Int, String>>>()
        if (extra.isNotEmpty()) {
            // lastRow is 1-based, so one row is left blank under it. For example, 40 rows put the
            // label on row 42 and the first extra member on 43.
            val labelRow = lastRow + 2 // one blank row under the sheet
            // With no name column, the label and the names go in column A; where the IDs hold
            // column A, each name follows its totals.
            appended[labelRow] = listOf(maxOf(nameCol, 0) to "Not on this sheet - added by Presencia:")
            for ((i, m) in extra.withIndex()) {
                val marks = marksOf(m)
                val cells = ArrayList<Pair<Int, String>>()
                if (idCol >= 0) cells.add(idCol to m.studentId)
                cells.add((if (nameCol < 0 && idCol == 0) cols + marks.size + 3 else maxOf(nameCol, 0)) to m.name)
                (marks + totals(marks)).forEachIndexed { j, v -> cells.add(cols + j to v) }
                appended[labelRow + 1 + i] = cells
            }
        }

        entries[sheetPath] = patch(raw, cols, added, appended).toByteArray(Charsets.UTF_8)
        // A stale calcChain no longer matches the new cells; Excel rebuilds it.
        Parts.dropCalcChain(entries)
        // LinkedHashMap keeps the parts in the template's original order when they are written
        // back.
        return Parts.zip(entries)
    }

    /**
     * The row holding the `Name` / `Student ID` headings, searched among the
     * first 30 rows. Returns (0-based row, id column or -1, name column or -1).
     */
    private fun findHeader(rows: List<List<String>>): Triple<Int, Int, Int>? {
        val idHeads = setOf(
            "id", "studentid", "studentno", "studentnumber", "idnumber", "idno", "lrn", "number",
        )
        val nameHeads = setOf(
            "name", "fullname", "studentname", "learner", "learnername", "learnersname",
            "names", "nameoflearner", "nameofstudent",
        )
        for ((ri, row) in rows.take(30).withIndex()) {
            // Case and punctuation are ignored, so "Student ID" becomes "studentid" and "Learner's
            // Name" becomes "learnersname".
            val heads = row.map { it.lowercase().filter(Char::isLetterOrDigit) }
            val iCol = heads.indexOfFirst { it in idHeads }
            // endsWith("name") also catches headings such as "Last Name".
            val nCol = heads.indexOfFirst { it in nameHeads || it.endsWith("name") }
            // One heading is enough, and the missing column comes back as -1.
            if (iCol >= 0 || nCol >= 0) return Triple(ri, iCol, nCol)
        }
        return null
    }

    /** The first sheet's part path, via workbook rels — then templates' sheet1. */
    private fun firstSheetPath(entries: Map<String, ByteArray>): String? {
        val wbXml = entries["xl/workbook.xml"]?.toString(Charsets.UTF_8) ?: return null
        val wbRels = entries["xl/_rels/workbook.xml.rels"]?.toString(Charsets.UTF_8).orEmpty()
        val wanted = XlsxReader.sheetEntries(wbXml).firstOrNull()?.second
        val target = wanted?.let { XlsxReader.relationshipTargets(wbRels)[it] }
        val candidates = listOfNotNull(
            target,
            target?.let { "xl/" + it.removePrefix("/xl/").removePrefix("xl/") },
            "xl/worksheets/sheet1.xml",
        )
        // The first candidate actually present in the zip wins, with sheet1 as the last resort.
        return candidates.firstOrNull(entries::containsKey)
    }

    private fun inlineCell(col: Int, rowIndex: Int, value: String): String {
        // Cell text is escaped for XML so names containing &, < or > stay well-formed.
        val text = value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
        return """<c r="${ClassRecord.col(col)}$rowIndex" t="inlineStr"><is><t>$text</t></is></c>"""
    }

    /**
     * Splice new cells into the raw sheet XML: append inside each target row
     * (creating the row if absent), and drop the now-stale sheet <dimension>.
     * Every <c> we add is a self-contained inline string, so no style ids need
     * to match the sheet's existing cellXfs.
     */
    private fun patch(
        xml: String,
        start: Int,
        additions: Map<Int, List<String>>, // 1-based row → cells from column [start] on
        appended: Map<Int, List<Pair<Int, String>>>, // 1-based row → (0-based col, text)
    ): String {
        // Dimension text changes once columns are added; Excel derives it.
        var out = xml.replace(Regex("""<dimension [^>]*/>"""), "")

        // Group 4 is "/>" for a self-closed row, otherwise group 5 is its cell content. The lazy
        // match stops at the first </row>, so each match stays within one row.
        val rowRe = Regex("""<row\b([^>]*?)\br="(\d+)"([^>]*?)(/>|>(.*?)</row>)""", RegexOption.DOT_MATCHES_ALL)
        val handledRows = HashSet<Int>()
        out = rowRe.replace(out) { m ->
            val rowNum = m.groupValues[2].toInt()
            val added = additions[rowNum]
            if (added == null) m.value else {
                handledRows.add(rowNum)
                val newCells = added.mapIndexed { i, v -> inlineCell(start + i, rowNum, v) }.joinToString("")
                // Any declared spans are dropped because the appended cells now reach past the
                // row's old span.
                val attrs = (m.groupValues[1] + "r=\"$rowNum\"" + m.groupValues[3])
                    .replace(Regex("""\s*spans="[^"]*""""), "")
                // A self-closed row is reopened so the new cells have somewhere to go.
                if (m.groupValues[4] == "/>") "<row$attrs>$newCells</row>"
                else "<row$attrs>${m.groupValues[5]}$newCells</row>"
            }
        }
        // Rows the template doesn't already have -> fresh <row>s, placed
        // before </sheetData>.
        val fresh = buildString {
            for ((rowNum, list) in additions) {
                if (rowNum in handledRows) continue
                append("<row r=\"$rowNum\">")
                append(list.mapIndexed { i, v -> inlineCell(i + start, rowNum, v) }.joinToString(""))
                append("</row>")
            }
            for ((rowNum, list) in appended) {
                append("<row r=\"$rowNum\">")
                append(list.sortedBy { it.first }.joinToString("") { (col, v) -> inlineCell(col, rowNum, v) })
                append("</row>")
            }
        }
        if (fresh.isNotEmpty()) {
            val anchor: String
            val with: String
            // An empty sheet may be written as a self-closed <sheetData/>, which has no closing
            // tag to insert before.
            if (out.contains("<sheetData/>")) {
                anchor = "<sheetData/>"
                with = "<sheetData>$fresh</sheetData>"
            } else {
                anchor = "</sheetData>"
                with = "$fresh</sheetData>"
            }
            return out.replace(anchor, with)
        }
        return out
    }
}
