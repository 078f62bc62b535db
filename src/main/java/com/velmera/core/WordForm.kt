/*
 * Fills a .docx attendance table by editing word/document.xml as a namespaced DOM and zipping
 * every other part back unchanged through Parts. The heading row decides which columns are totals
 * and which take dates. A column takes a date when its heading cell is blank and it lies right of
 * the name column; a column is a total when its normalised heading starts with a total word.
 * Sessions, oldest first, pair with the date columns by index, so date column i holds the date of
 * session i and, on every learner row, that session's mark. Every cell write goes through setText,
 * which keeps the first run's formatting.
 */
package com.velmera.core

import com.velmera.core.xlsx.Parts
import org.w3c.dom.Document
import org.w3c.dom.Element
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale

/**
 * The school's own Word attendance form (.docx), filled: its first table with a Name column gets
 * a date in each empty heading cell after the names, the class's marks in `cls.details.marks`
 * style under them, and the totals under Present, Late and Absent headings. Names already on the
 * form are matched by name; the rest of the class goes into its empty rows, with rows added as
 * needed. Everything else in the file, its header and signatures, is kept.
 */
object WordForm {
    /**
     * Lookups by namespace and local name match w:tbl, w:tr and the like whatever prefix the file
     * uses.
     */
    private const val W = "http://schemas.openxmlformats.org/wordprocessingml/2006/main"
    /**
     * Month and day without padding: a session on 3 March in the given zone is headed "3/3".
     */
    private val dateHead = DateTimeFormatter.ofPattern("M/d", Locale.US)

    fun fill(template: ByteArray, cls: SchoolClass, sessions: List<Session>, zone: ZoneId): ByteArray {
        val parts = Parts.unzip(template)
        val doc = Parts.parse(parts["word/document.xml"] ?: throw IllegalArgumentException("That isn't a Word form (.docx)."))
        val ordered = sessions.filter { it.classId == cls.id }.sortedBy { it.startedAt }
        val marks = cls.details.marks

        // This search covers the whole document tree, so tables nested inside other tables are
        // candidates too, in document order.
        val tables = doc.getElementsByTagNameNS(W, "tbl").let { list -> List(list.length) { list.item(it) as Element } }
        var found: Triple<Element, Int, Int>? = null
        for (tbl in tables) {
            val rows = Parts.children(tbl, "tr")
            // Indexes here count w:tc elements, so a cell spanning several grid columns counts
            // once.
            val h = rows.indexOfFirst { r -> cells(r).any { isNameHead(text(it)) } }
            if (h >= 0) { found = Triple(tbl, h, cells(rows[h]).indexOfFirst { isNameHead(text(it)) }); break }
        }
        val (tbl, headerIndex, nameCol) = found
            ?: throw IllegalArgumentException("Couldn't find a table with a Name column in that Word form.")
        val rows = Parts.children(tbl, "tr")
        var head = cells(rows[headerIndex])
        var firstLearner = headerIndex + 1
        // A second heading row, with no name in it, holds the date cells when the first has none.
        if (head.drop(nameCol + 1).none { text(it).isBlank() } && firstLearner < rows.size &&
            cells(rows[firstLearner]).getOrNull(nameCol)?.let { text(it).isBlank() } == true) {
            head = cells(rows[firstLearner])
            firstLearner++
        }
        // Keys keep only lowercase letters and digits. "Absent" becomes "absent" and is a total.
        // "Days Absent" becomes "daysabsent", which is neither a total nor blank, so it is left
        // alone.
        val totals = head.indices.filter { it > nameCol }.associateWith { key(text(head[it])) }
            .filterValues { k -> listOf("present", "late", "tard", "absent", "total").any { k.startsWith(it) } }
        val dateCols = head.indices.filter { it > nameCol && it !in totals && text(head[it]).isBlank() }
        // Too many sessions is refused rather than cut short. Fewer sessions leaves the remaining
        // date columns empty.
        if (ordered.size > dateCols.size) throw IllegalArgumentException(
            "This Word form has room for ${dateCols.size} dates and the period has ${ordered.size} classes. Pick a shorter period.",
        )
        ordered.forEachIndexed { i, s -> setText(doc, head[dateCols[i]], dateHead.format(Instant.ofEpochMilli(s.startedAt).atZone(zone))) }

        // Learners already on the form keep their rows; the others take the empty rows in order.
        val learnerRows = rows.drop(firstLearner).toMutableList()
        // The map runs from row to member and keeps row order. Checking placed.values stops two
        // similar names on the form from taking the same member.
        val placed = LinkedHashMap<Element, Member>()
        // This counts rows that already hold a name, so numbers written into new rows carry on
        // after them.
        var number = 0
        for (r in learnerRows) {
            val name = cells(r).getOrNull(nameCol)?.let(::text).orEmpty()
            if (name.isBlank()) continue
            number++
            cls.members.firstOrNull { m -> m !in placed.values && Names.same(m.name, name) }?.let { placed[r] = it }
        }
        val rest = cls.members.filter { it !in placed.values }.sortedBy { it.name.lowercase() }.toMutableList()
        // The number column is looked for in the first heading row, even when the dates sit in the
        // second. When none is found the index is -1 and no numbers are written.
        val numberCol = cells(rows[headerIndex]).indexOfFirst { key(text(it)) == "no" }
        for (r in learnerRows) {
            if (rest.isEmpty()) break
            // Only rows with a blank name take remaining members. A named row that matched nobody
            // is left as it is, marks included.
            if (r !in placed && cells(r).getOrNull(nameCol)?.let { text(it).isBlank() } == true) placed[r] = rest.removeAt(0)
        }
        // Added rows copy the last learner row, or the heading row when there are none, so they
        // keep its cells and look. appendChild puts them after every existing row of the table.
        val modelRow = learnerRows.lastOrNull() ?: rows[headerIndex]
        while (rest.isNotEmpty()) {
            val copy = modelRow.cloneNode(true) as Element
            cells(copy).forEach { setText(doc, it, "") }
            tbl.appendChild(copy)
            placed[copy] = rest.removeAt(0)
        }

        for ((r, m) in placed) {
            val row = cells(r)
            // The name and number are written only into rows whose name was blank. Numbers are
            // written only when the number column lies left of the names.
            if (text(row[nameCol]).isBlank()) {
                setText(doc, row[nameCol], m.name)
                if (numberCol in 0 until nameCol) setText(doc, row[numberCol], (++number).toString())
            }
            // mine[i] is this member's mark in session i, and null where they have no record,
            // which counts as absent.
            val mine = ordered.map { s -> s.records.firstOrNull { it.memberId == m.memberId }?.mark }
            mine.forEachIndexed { i, mk -> row.getOrNull(dateCols[i])?.let { setText(doc, it, marks.of(mk)) } }
            for ((c, k) in totals) {
                // Marks [PRESENT, LATE, null] give present 1, late 1, absent 1. Any other total
                // heading, such as "total", counts every non-null mark, which gives 2 here.
                val n = when {
                    k.startsWith("present") -> mine.count { it == Mark.PRESENT }
                    k.startsWith("late") || k.startsWith("tard") -> mine.count { it == Mark.LATE }
                    k.startsWith("absent") -> mine.count { it == null }
                    else -> mine.count { it != null }
                }
                row.getOrNull(c)?.let { setText(doc, it, n.toString()) }
            }
        }
        parts["word/document.xml"] = Parts.write(doc)
        return Parts.zip(parts)
    }

    private fun key(s: String) = s.lowercase().filter(Char::isLetterOrDigit)

    /**
     * Any key ending in "name" or "names" also matches, "surname" among them. The first matching
     * cell of the first matching row wins.
     */
    private fun isNameHead(s: String): Boolean = key(s).let {
        it in setOf("name", "names", "fullname", "studentname", "learner", "learnersname", "nameofstudent", "nameoflearner") ||
            it.endsWith("name") || it.endsWith("names")
    }

    private fun cells(row: Element): List<Element> = Parts.children(row, "tc")

    /**
     * Joins every w:t in the cell, across runs and paragraphs, with nothing between them.
     */
    private fun text(cell: Element): String {
        val ts = cell.getElementsByTagNameNS(W, "t")
        return (0 until ts.length).joinToString("") { ts.item(it).textContent }
    }

    /** The cell's first paragraph, keeping its look, holding just [value]. */
    private fun setText(doc: Document, cell: Element, value: String) {
        // Paragraphs after the first are removed, and so are the first paragraph's direct runs.
        // Its w:pRr is not a run and stays, so alignment is kept.
        val paragraphs = Parts.children(cell, "p")
        val p = paragraphs.firstOrNull() ?: doc.createElementNS(W, "w:p").also { cell.appendChild(it) }
        paragraphs.drop(1).forEach { cell.removeChild(it) }
        val runs = Parts.children(p, "r")
        // The first run's w:rPr is copied before the runs are removed, so the new text keeps that
        // run's font and size.
        val look = runs.firstOrNull()?.let { Parts.children(it, "rPr").firstOrNull() }?.cloneNode(true)
        runs.forEach { p.removeChild(it) }
        // An empty value leaves the cell with one paragraph and no run, which blanks it.
        if (value.isEmpty()) return
        val run = doc.createElementNS(W, "w:r")
        look?.let { run.appendChild(it) }
        run.appendChild(doc.createElementNS(W, "w:t").also {
            // xml:space="preserve" keeps leading and trailing spaces in the value.
            it.setAttributeNS("http://www.w3.org/XML/1998/namespace", "xml:space", "preserve")
            it.textContent = value
        })
        p.appendChild(run)
    }
}
