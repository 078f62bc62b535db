/*
 * Checks the three attendance exports against one class of two members and two sessions.
 * ClassRecord builds a workbook from nothing, while Sf2 and WordForm fill a template that the test
 * supplies. Each result is read back as text: the workbooks through XlsxReader, and the Word
 * document by collecting its w:t runs in order. So the tests compare cell and run texts, not
 * bytes. The zip and part helpers at the end pack and unpack the small in-memory packages, and the
 * xlsx helper in SheetsTest builds on zip.
 */
package com.velmera.core

import com.velmera.core.xlsx.XlsxReader
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import java.io.ByteArrayOutputStream
import java.time.LocalDate
import java.time.ZoneOffset
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream
import java.util.zip.ZipOutputStream

class ExportsTest {
    private val zone = ZoneOffset.UTC
    /**
     * Every session sits at 08:00 UTC on a day of one fixed month, so the day number alone decides
     * which date column a session lands in.
     */
    private fun at(d: Int) = LocalDate.of(2026, 6, d).atTime(8, 0).toInstant(zone).toEpochMilli()
    /**
     * The class carries the mark symbols "/" and "x". The Word form writes these for present and
     * absent, while ClassRecord writes the letters P, L and A.
     */
    private val cls = SchoolClass(
        "c", "Math 7", "Algebra", details = ClassDetails(courseYear = "Grade 7", marks = MarkStyle("/", "x")),
        members = listOf(Member("a", "2021-01", "Cruz, Ana", "F"), Member("b", "2021-02", "Reyes, Ben", "M")),
    )
    // Monday 1 and Wednesday 3 June 2026: Ana present then late, Ben absent then present.
    private val sessions = listOf(
        Session("s3", "c", at(3), records = listOf(Record("a", Mark.LATE, at(3)), Record("b", Mark.PRESENT, at(3)))),
        Session("s1", "c", at(1), records = listOf(Record("a", Mark.PRESENT, at(1)))),
    )

    /**
     * Finds the table by its "No." heading instead of a fixed row, so the facts block above it can
     * change size without breaking the row checks.
     */
    @Test
    fun classRecordHoldsFactsMarksTotalsAndSummary() {
        val bytes = ClassRecord.build(cls, sessions, RecordInfo(zone, "Rizal High", "Ms. Uy"), "June 2026")
        val rows = XlsxReader.read(bytes.inputStream()).sheet("Attendance")!!
        assertEquals("ATTENDANCE", rows[0][0])
        assertEquals(MOTTO, rows[1][1])
        assertTrue(rows.any { it.take(3) == listOf("", "School", "Rizal High") })
        assertTrue(rows.any { it.take(3) == listOf("", "Period", "June 2026") })
        val head = rows.indexOfFirst { it.firstOrNull() == "No." }
        assertEquals(listOf("No.", "Name", "Course & Yr", "6/1", "6/3", "P", "L", "A"), rows[head])
        // The totals are counted apart: a late adds to L and not to P. So P then L gives 1, 1, 0,
        // and A then P gives 1, 0, 1.
        assertEquals(listOf("1", "Cruz, Ana", "Grade 7", "P", "L", "1", "1", "0"), rows[head + 1])
        assertEquals(listOf("2", "Reyes, Ben", "Grade 7", "A", "P", "1", "0", "1"), rows[head + 2])
        // Three of the four member-session slots are present or late (P, L, A, P), which gives
        // 75%.
        assertTrue(rows.any { it.take(3) == listOf("", "Attendance", "75%") })
        val sheet = part(bytes, "xl/worksheets/sheet1.xml")
        // Only the page setup attributes in the sheet XML are checked, since XlsxReader returns
        // cell text alone.
        assertTrue("""orientation="landscape"""" in sheet && """paperSize="9"""" in sheet)
    }

    @Test
    fun classRecordMovesASplitSummaryToANewPage() {
        // Sixty members push the summary across a page edge on landscape letter paper, so a row
        // break must appear. The two-member class fits on one page and must have none.
        val many = cls.copy(members = List(60) { Member("m$it", "", "Student %02d".format(it)) })
        val sheet = part(ClassRecord.build(many, sessions, RecordInfo(zone, "", ""), "June", Paper.LETTER, landscape = true), "xl/worksheets/sheet1.xml")
        assertTrue("<rowBreaks" in sheet)
        assertTrue("<rowBreaks" !in part(ClassRecord.build(cls, sessions, RecordInfo(zone, "", ""), "June"), "xl/worksheets/sheet1.xml"))
    }

    @Test
    fun sf2GetsTheMonthsDaysMarksAndTotals() {
        // In the zero-based rows, rows[2] is sheet row 3, the one above the weekday letters. It
        // receives the first five weekday numbers of the month, and the sessions land under 1 and
        // 3, in columns C and E.
        val rows = XlsxReader.read(Sf2.fill(sf2Form(), cls, sessions, zone).inputStream()).sheet("SF2")!!
        assertEquals(listOf("1", "2", "3", "4", "5"), rows[2].subList(2, 7))
        assertEquals(listOf("REYES, BEN", "x", "", "", "", "", "1", "0"), rows[4].subList(1, 9))
        assertEquals(listOf("CRUZ, ANA", "", "", "L", "", "", "0", "1"), rows[6].subList(1, 9))
        // The per-day totals count present and late alike, and leave a day without a session
        // blank. Male: 0 then 1. Female: 1 then 1. Combined: 1 then 2.
        assertEquals(listOf("0", "", "1"), rows[5].subList(2, 5))
        assertEquals(listOf("1", "", "1"), rows[7].subList(2, 5))
        assertEquals(listOf("1", "", "2"), rows[8].subList(2, 5))

        // A sheet named SF2 that has none of the form's markers is refused rather than filled.
        assertThrows(IllegalArgumentException::class.java) {
            Sf2.fill(xlsx("""<row r="1">${textCell("A1", "Name")}</row>""", sheet = "SF2"), cls, sessions, zone)
        }
    }

    /**
     * Each test cell holds a single bold run, so the filled text has to land inside an existing
     * run's w:t.
     */
    private fun cell(text: String) = """<w:tc><w:p><w:r><w:rPr><w:b/></w:rPr><w:t>$text</w:t></w:r></w:p></w:tc>"""
    private fun row(vararg texts: String) = "<w:tr>" + texts.joinToString("") { cell(it) } + "</w:tr>"

    @Test
    fun wordFormGetsDatesMarksTotalsAndTheWholeClass() {
        // The heading row has three blank columns between the name and Present, and there is one
        // learner row. Paragraphs outside the table must come through untouched.
        val document = """<w:document xmlns:w="http://schemas.openxmlformats.org/wordprocessingml/2006/main"><w:body>
            <w:p><w:r><w:t>Rizal High School</w:t></w:r></w:p>
            <w:tbl>${row("No.", "Name of Learner", "", "", "", "Present", "Absent")}${row("1", "Ana Cruz", "", "", "", "", "")}</w:tbl>
            <w:p><w:r><w:t>Signature</w:t></w:r></w:p></w:body></w:document>"""
        val docx = zip("word/document.xml" to document, "[Content_Types].xml" to "<Types/>")
        val filled = part(WordForm.fill(docx, cls, sessions, zone), "word/document.xml")
        // Gathers every w:t text in document order, so both the placement of the new text and the
        // order of rows are checked.
        val texts = Regex("<w:t[^>]*>([^<]*)</w:t>").findAll(filled).map { it.groupValues[1] }.toList()
        // The form's "Ana Cruz" row is matched to the stored "Cruz, Ana" and keeps its spelling.
        // The missing member is added as row 2 under the stored name. Present and Absent do not
        // count a late.
        assertEquals(listOf(
            "Rizal High School", "No.", "Name of Learner", "6/1", "6/3", "Present", "Absent",
            "1", "Ana Cruz", "/", "L", "1", "0",
            "2", "Reyes, Ben", "x", "/", "1", "1", "Signature",
        ), texts)

        // Four sessions are more than the three blank date columns in the heading, so fill refuses
        // rather than dropping dates.
        val three = sessions + Session("s9", "c", at(9)) + Session("s10", "c", at(10))
        assertThrows(IllegalArgumentException::class.java) { WordForm.fill(docx, cls, three, zone) }
        // A document with no table is refused.
        assertThrows(IllegalArgumentException::class.java) {
            WordForm.fill(zip("word/document.xml" to "<w:document xmlns:w=\"http://schemas.openxmlformats.org/wordprocessingml/2006/main\"/>"), cls, sessions, zone)
        }
    }

    @Test
    fun wordFormNumbersTheLearnersItPlacesAfterThoseOnIt() {
        // The form lists one of the three members and leaves one blank row.
        val three = cls.copy(members = cls.members + Member("c", "2021-03", "Diaz, Cara"))
        val document = """<w:document xmlns:w="http://schemas.openxmlformats.org/wordprocessingml/2006/main"><w:body>
            <w:tbl>${row("No.", "Name of Learner", "", "")}${row("1", "Ben Reyes", "", "")}${row("", "", "", "")}</w:tbl></w:body></w:document>"""
        val filled = part(WordForm.fill(zip("word/document.xml" to document), three, sessions, zone), "word/document.xml")
        val texts = Regex("<w:t[^>]*>([^<]*)</w:t>").findAll(filled).map { it.groupValues[1] }.toList()
        // The learner already on the form keeps number 1. The two placed by the filler continue
        // from it as 2 and 3, in roster order. The member with no records gets "x" for both
        // sessions.
        assertEquals(listOf(
            "No.", "Name of Learner", "6/1", "6/3", "1", "Ben Reyes", "x", "/", "2", "Cruz, Ana", "/", "L", "3", "Diaz, Cara", "x", "x",
        ), texts)
    }

}

/** A zip of these named texts, as a test's document or workbook. */
fun zip(vararg parts: Pair<String, String>): ByteArray {
    val out = ByteArrayOutputStream()
    // Writes the entries in the given order as UTF-8, the same charset that part uses to decode
    // them.
    ZipOutputStream(out).use { z -> parts.forEach { (n, t) -> z.putNextEntry(ZipEntry(n)); z.write(t.toByteArray()); z.closeEntry() } }
    return out.toByteArray()
}

/** The text of the part [name] of [zip]. */
fun part(zip: ByteArray, name: String): String {
    // Scans the entries one at a time and returns the first whose name matches exactly.
    ZipInputStream(zip.inputStream()).use { z ->
        while (true) {
            val e = z.nextEntry ?: break
            if (e.name == name) return z.readBytes().toString(Charsets.UTF_8)
        }
    }
    // Fails with IllegalStateException when no entry has that name.
    error("no $name")
}
