/*
 * Checks the spreadsheet readers and OwnSheet, and defines the xlsx, textCell and sf2Form helpers
 * that build small workbooks for this test and ExportsTest. XlsxReader and XlsReader both give
 * sheet names and rows of text, which Roster.fromRows takes directly. OwnSheet.fill writes dates,
 * marks and totals into a teacher's own sheet. It matches learners by ID or name and adds the rest
 * below.
 */
package com.velmera.core

import com.velmera.core.xlsx.XlsReader
import com.velmera.core.xlsx.XlsxReader
import org.apache.poi.hssf.usermodel.HSSFWorkbook
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Test
import java.io.ByteArrayOutputStream
import java.time.LocalDate
import java.time.ZoneOffset
import java.util.zip.ZipInputStream

/** A small .xlsx: one sheet whose rows are given as raw `<row>` XML, and shared strings. */
fun xlsx(rowsXml: String, shared: List<String> = emptyList(), sheet: String = "Class list", extra: Map<String, String> = emptyMap()) = zip(
    *(mapOf(
        "xl/workbook.xml" to """<workbook xmlns="http://schemas.openxmlformats.org/spreadsheetml/2006/main"
            xmlns:r="http://schemas.openxmlformats.org/officeDocument/2006/relationships">
            <sheets><sheet name="$sheet" sheetId="1" r:id="rId1"/></sheets></workbook>""",
        "xl/_rels/workbook.xml.rels" to """<Relationships xmlns="http://schemas.openxmlformats.org/package/2006/relationships">
            <Relationship Id="rId1" Target="worksheets/sheet1.xml" Type="worksheet"/></Relationships>""",
        "xl/sharedStrings.xml" to """<sst xmlns="http://schemas.openxmlformats.org/spreadsheetml/2006/main">""" +
            shared.joinToString("") { "<si><t>$it</t></si>" } + "</sst>",
        "xl/worksheets/sheet1.xml" to """<worksheet xmlns="http://schemas.openxmlformats.org/spreadsheetml/2006/main">
            <dimension ref="A1:B3"/><sheetData>$rowsXml</sheetData></worksheet>""",
    ) + extra).toList().toTypedArray(),
)

/** A cell holding [text] inline. */
fun textCell(ref: String, text: String) = """<c r="$ref" t="inlineStr"><is><t>$text</t></is></c>"""

/** A small SF2 form: two learners, the weekday letters, and the rows that total each day. */
fun sf2Form() = xlsx(
    """<row r="1">${textCell("A1", "School Form 2 (SF2) Daily Attendance Report of Learners")}</row>
       <row r="3">${textCell("B3", "LEARNER'S NAME")}${textCell("H3", "ABSENT")}${textCell("I3", "TARDY")}</row>
       <row r="4">${textCell("C4", "M")}${textCell("D4", "T")}${textCell("E4", "W")}${textCell("F4", "TH")}${textCell("G4", "F")}</row>
       <row r="5">${textCell("A5", "1")}${textCell("B5", "REYES, BEN")}</row>
       <row r="6">${textCell("B6", "&lt;=== MALE | TOTAL Per Day ===&gt;")}</row>
       <row r="7">${textCell("A7", "1")}${textCell("B7", "CRUZ, ANA")}</row>
       <row r="8">${textCell("B8", "&lt;=== FEMALE | TOTAL Per Day ===&gt;")}</row>
       <row r="9">${textCell("B9", "Combined TOTAL PER DAY")}</row>""",
    sheet = "SF2",
)

class SheetsTest {
    @Test
    fun xlsxReadsSharedInlineAndNumberCellsInPlace() {
        // The rows mix shared-string indexes, an inline string, a whole number and a decimal, with
        // gaps at B1 and in row 2.
        val book = XlsxReader.read(xlsx(
            """<row r="1"><c r="A1" t="s"><v>0</v></c>${textCell("C1", "Sex")}</row>
               <row r="3"><c r="A3"><v>20210001</v></c><c r="B3" t="s"><v>1</v></c><c r="C3"><v>1.5</v></c></row>""",
            listOf("ID", "Cruz, Ana"),
        ).inputStream())
        assertEquals(listOf("Class list"), book.sheetNames)
        // The sheet lookup ignores case and surrounding spaces. Missing cells and the missing row
        // 2 come back as empty strings in place, and numbers keep the form they were written in.
        assertEquals(listOf(listOf("ID", "", "Sex"), listOf("", "", ""), listOf("20210001", "Cruz, Ana", "1.5")), book.sheet(" class LIST"))
    }

    @Test
    fun xlsReadsTheOldBinaryFormat() {
        val wb = HSSFWorkbook()
        val sheet = wb.createSheet("Learners")
        sheet.createRow(0).apply { createCell(0).setCellValue("LRN"); createCell(1).setCellValue("Name") }
        // A 12-digit number stored as a double is read back with no decimal point or exponent.
        sheet.createRow(1).apply { createCell(0).setCellValue(123456789012.0); createCell(1).setCellValue("Reyes, Ben") }
        val bytes = ByteArrayOutputStream().also { wb.write(it) }.toByteArray()
        val book = XlsReader.read(bytes)
        assertEquals(listOf("Learners"), book.sheetNames)
        assertEquals(listOf(RosterEntry("123456789012", "Reyes, Ben", "")), Roster.fromRows(book.sheet("Learners")!!))
    }

    @Test
    fun unreadableFilesAreRefusedWithAMessage() {
        // Comma-separated text, and a short header followed only by zero bytes, are both refused
        // with a message.
        assertThrows(IllegalArgumentException::class.java) { XlsReader.read("ID,Name".toByteArray()) }
        assertThrows(IllegalArgumentException::class.java) { XlsReader.read(byteArrayOf(0xD0.toByte(), 0xCF.toByte(), 0x11, 0xE0.toByte()) + ByteArray(600)) }
        // Forty zero bytes are not a zip, so XlsxReader refuses them too.
        assertThrows(IllegalArgumentException::class.java) { XlsxReader.read(ByteArray(40).inputStream()) }
    }

    @Test
    fun ownSheetAddsDatesMarksTotalsAndTheStudentsNotOnIt() {
        val zone = ZoneOffset.UTC
        val day1 = LocalDate.of(2026, 3, 5).atStartOfDay(zone).toInstant().toEpochMilli()
        val day2 = LocalDate.of(2026, 3, 6).atStartOfDay(zone).toInstant().toEpochMilli()
        val cls = SchoolClass("c", "Math 7", members = listOf(
            Member("a", "2021-01", "Ana Cruz"), Member("b", "", "Ben Reyes"), Member("z", "", "Zed Uy"),
        ))
        // The session from another class must be ignored.
        val sessions = listOf(
            Session("s2", "c", day2, records = listOf(Record("a", Mark.LATE, day2))),
            Session("s1", "c", day1, records = listOf(Record("a", Mark.PRESENT, day1), Record("b", Mark.PRESENT, day1))),
            Session("other", "x", day1),
        )
        // The template's ID is a number without the hyphen and its first name is in capitals. Both
        // must still match the stored members.
        val template = xlsx(
            """<row r="1" spans="1:2"><c r="A1" t="s"><v>0</v></c><c r="B1" t="s"><v>1</v></c></row>
               <row r="2"><c r="A2"><v>202101</v></c>${textCell("B2", "CRUZ, ANA")}</row>
               <row r="3">${textCell("B3", "Reyes, Ben")}</row>""",
            listOf("Student ID", "Name"),
        )
        val rows = XlsxReader.read(OwnSheet.fill(template, cls, sessions, zone).inputStream()).sheet("Class list")!!
        // The date and total headings are added after the last heading column.
        assertEquals(listOf("Student ID", "Name", "Mar 5", "Mar 6", "Present", "Late", "Absent"), rows[0])
        // A matched row keeps its ID and name as the sheet had them.
        assertEquals(listOf("202101", "CRUZ, ANA", "P", "L", "1", "1", "0"), rows[1])
        assertEquals(listOf("", "Reyes, Ben", "P", "A", "1", "0", "1"), rows[2])
        // After one blank row, a marker line heads the members the sheet did not list.
        assertEquals("Not on this sheet - added by Presencia:", rows[4][1])
        // A member with no records is absent for both sessions.
        assertEquals(listOf("", "Zed Uy", "A", "A", "0", "0", "2"), rows[5])

        // A sheet keyed by ID alone, with borders drawn past its text and made with formulas: each
        // cell and row is written once and in order, each name follows its totals, and the
        // calculation chain leaves with every mention of it.
        val rels = """<Relationships xmlns="http://schemas.openxmlformats.org/package/2006/relationships">
            <Relationship Id="rId1" Target="worksheets/sheet1.xml" Type="worksheet"/><Relationship Id="rId2" Target="calcChain.xml" Type="calcChain"/></Relationships>"""
        // The heading has only an ID column, next to a styled empty cell, and there is a styled
        // empty row further down. These are places where the filler could write a cell or row
        // twice.
        val idOnly = xlsx("""<row r="1">${textCell("A1", "Student ID")}<c r="B1" s="1"/></row>
            <row r="5" s="1"/>""", extra = mapOf(
            "xl/_rels/workbook.xml.rels" to rels, "xl/calcChain.xml" to "<calcChain/>",
            "[Content_Types].xml" to """<Types><Override PartName="/xl/calcChain.xml" ContentType="calcChain+xml"/></Types>""",
        ))
        val filled = OwnSheet.fill(idOnly, cls, sessions, zone)
        // Reads every part as text, so the relationships, content types and sheet can all be
        // searched.
        val parts = ZipInputStream(filled.inputStream()).use { z -> generateSequence { z.nextEntry }.associate { it.name to z.readBytes().decodeToString() } }
        val sheetXml = parts.getValue("xl/worksheets/sheet1.xml")
        val refs = Regex("""<c r="([A-Z]+\d+)"""").findAll(sheetXml).map { it.groupValues[1] }.toList()
        val rowNums = Regex("""<row r="(\d+)"""").findAll(sheetXml).map { it.groupValues[1].toInt() }.toList()
        // Each cell reference appears once, and the row numbers are unique and ascending.
        assertEquals(refs.distinct() to rowNums.distinct().sorted(), refs to rowNums)
        // With no name column, the name is written after the totals.
        assertEquals(listOf("2021-01", "", "P", "L", "1", "1", "0", "Ana Cruz"), XlsxReader.read(filled.inputStream()).sheet("Class list")!![7])
        // No part name or text still mentions calcChain, so the chain, its relationship and its
        // content-type entry are all gone.
        assertFalse(parts.any { (name, text) -> "calcChain" in name + text })

        val noHeading = xlsx("""<row r="1">${textCell("A1", "Attendance")}</row>""")
        // A sheet with neither an ID nor a name heading is refused.
        assertThrows(IllegalArgumentException::class.java) { OwnSheet.fill(noHeading, cls, sessions, zone) }
    }
}
