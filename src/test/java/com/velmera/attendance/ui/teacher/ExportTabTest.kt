/*
 * Drives a class's Export tab from setup to the bytes written. start signs in, builds a two-member
 * class with its own mark symbols and two sessions, composes TeacherNav and opens the Export tab.
 * answer plays the part of the system document screen by returning a cache file, which keep uses
 * to store a template and export uses to save output. Each test reads the result back, with
 * XlsxReader or by pulling the w:t texts from the Word part, and checks it cell by cell. premium
 * writes a licence into the cloud client's private state flow by reflection.
 */
package com.velmera.attendance.ui.teacher

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import com.velmera.attendance.PresenciaApp
import com.velmera.attendance.data.ThemeMode
import com.velmera.attendance.sync.CloudSync
import com.velmera.attendance.ui.theme.PresenciaTheme
import com.velmera.core.ClassDetails
import com.velmera.core.ExportFormat
import com.velmera.core.License
import com.velmera.core.Mark
import com.velmera.core.MarkStyle
import com.velmera.core.Member
import com.velmera.core.Record
import com.velmera.core.Session
import com.velmera.core.part
import com.velmera.core.sf2Form
import com.velmera.core.textCell
import com.velmera.core.xlsx
import com.velmera.core.zip
import com.velmera.core.xlsx.XlsxReader
import com.velmera.attendance.sync.CloudStandIn
import java.io.File
import java.time.LocalDate
import java.time.ZoneId
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The class's Export tab in each format, written through the system's create-document screen; the
 * school's own forms kept through the picker. Premium is set by this test alone, in the cloud
 * client's licence state.
 */
@RunWith(RobolectricTestRunner::class)
class ExportTabTest {
    @get:Rule
    val rule = createAndroidComposeRule<ComponentActivity>()

    private val email = "ana.reyes@gmail.com"
    @get:Rule
    val cloudStandIn = CloudStandIn(email)
    private lateinit var app: PresenciaApp
    private lateinit var classId: String

    @Before
    fun start() {
        app = ApplicationProvider.getApplicationContext<PresenciaApp>().apply { ensureStarted() }
        // signIn must return null before anything is composed.
        assertNull(runBlocking { app.cloud.signIn(rule.activity) })

        // Monday 1 and Wednesday 3 June 2026: Ana present then late, Ben absent then present.
        classId = app.teacher.createClass("Math 7", "Algebra", 10)
        app.teacher.updateClass(classId) {
            it.copy(
                members = listOf(Member("a", "2021-01", "Cruz, Ana", "F"), Member("b", "2021-02", "Reyes, Ben", "M")),
                details = ClassDetails(courseYear = "Grade 7", marks = MarkStyle("/", "x")),
            )
        }
        // The given day at 08:00 local time as epoch milliseconds, so both sessions fall on the
        // intended local days in any time zone.
        fun at(day: Int) = LocalDate.of(2026, 6, day).atTime(8, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()
        // Replaces the session list outright. The second member has no record in s1, and the
        // exports show that gap as absent.
        app.teacher.change { d ->
            d.copy(sessions = listOf(
                Session("s1", classId, at(1), at(1) + 3_600_000, listOf(Record("a", Mark.PRESENT, at(1)))),
                Session("s3", classId, at(3), at(3) + 3_600_000, listOf(Record("a", Mark.LATE, at(3)), Record("b", Mark.PRESENT, at(3)))),
            ))
        }
        // Composed after the data is in place, then navigated by label to the class and its Export
        // tab.
        rule.setContent { PresenciaTheme(ThemeMode.LIGHT) { TeacherNav(app) } }
        click("Math 7")
        click("Export")
    }

    /** Premium for a year, as the licence server would answer for a paid account. */
    private fun premium() {
        val now = System.currentTimeMillis()
        // Reaches the private licenseFlow field by reflection, so renaming or retyping that field
        // in CloudSync breaks this helper.
        val field = CloudSync::class.java.getDeclaredField("licenseFlow").apply { isAccessible = true }
        @Suppress("UNCHECKED_CAST")
        (field.get(app.cloud) as MutableStateFlow<License?>).value =
            License(email, approved = true, paidUntil = now + 365L * 86_400_000, plan = "year", checkedAt = now)
        // Confirms that the client reports Premium before any export is tried.
        assertTrue(app.cloud.premium())
    }

    /**
     * Matches clickable nodes only, so the same words in plain text are never clicked.
     */
    private fun click(text: String) = rule.onNode(hasText(text) and hasClickAction()).performClick()

    private fun confirm(label: String) = rule.onNode(hasText(label) and hasClickAction() and hasAnyAncestor(isDialog())).performClick()

    private fun waitFor(text: String) =
        rule.waitUntil(15_000) { rule.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty() }

    /** Answers the system screen the tab opened, with [file] as the document picked or created. */
    private fun answer(action: String, file: File) {
        // Waits for idle first, so the click has started its activity for result before the shadow
        // is read.
        rule.waitForIdle()
        val shadow = shadowOf(rule.activity)
        val started = shadow.nextStartedActivityForResult
        assertEquals(action, started.intent.action)
        // RESULT_OK with a file Uri as data, which the tab then reads from or writes to.
        shadow.receiveResult(started.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
    }

    /** Picks the form: from the warning that it is needed first, and keeps it. */
    private fun keep(format: String, template: ByteArray) {
        click(format)
        // Choosing a form format when none is kept shows this warning first.
        rule.onNodeWithText("Pick your $format first").assertExists()
        confirm("Pick the file")
        // The template bytes are written to a cache file, and that file is the document handed
        // back.
        answer(Intent.ACTION_OPEN_DOCUMENT, File(app.cacheDir, "template").apply { writeBytes(template) })
        waitFor("Kept. Exports use this file from now on.")
    }

    /** Exports June 2026 and returns the file written. */
    private fun export(name: String): ByteArray {
        click("Export $name")
        val out = File(app.cacheDir, "out-$name")
        answer(Intent.ACTION_CREATE_DOCUMENT, out)
        // Waits for either outcome, then fails if it was an error, so a failed write shows as an
        // assertion and not as a timeout.
        rule.waitUntil(15_000) { rule.onAllNodes(hasText("Saved.") or hasText("Couldn't", substring = true)).fetchSemanticsNodes().isNotEmpty() }
        rule.onNode(hasText("Couldn't", substring = true)).assertDoesNotExist()
        return out.readBytes()
    }

    /**
     * !! fails the test at once if the workbook lacks that sheet.
     */
    private fun sheet(bytes: ByteArray, name: String) = XlsxReader.read(bytes.inputStream()).sheet(name)!!

    @Test
    fun thePresenciaRecordIsPreviewedAndExported() {
        click("Preview")
        rule.onNodeWithText("Math 7 · June 2026").assertExists()
        confirm("Export Math-7-2026-06.xlsx")
        val out = File(app.cacheDir, "record.xlsx")
        answer(Intent.ACTION_CREATE_DOCUMENT, out)
        waitFor("Saved.")
        val rows = sheet(out.readBytes(), "Attendance")
        // Finds the header row by its first cell, so any rows above it are skipped.
        val head = rows.indexOfFirst { it.firstOrNull() == "No." }
        assertEquals(listOf("No.", "Name", "Course & Yr", "6/1", "6/3", "P", "L", "A"), rows[head])
        // The first member is P then L, giving totals 1, 1, 0. The second member has no record on
        // the first day, so A then P gives 1, 0, 1.
        assertEquals(listOf("1", "Cruz, Ana", "Grade 7", "P", "L", "1", "1", "0"), rows[head + 1])
        assertEquals(listOf("2", "Reyes, Ben", "Grade 7", "A", "P", "1", "0", "1"), rows[head + 2])
    }

    @Test
    fun theSf2FormIsKeptAndFilled() {
        premium()
        keep("SF2", sf2Form())
        // Keeping the form also switches the class's export format to SF2.
        assertEquals(ExportFormat.SF2, app.teacher.data.value.cls(classId)!!.details.export)
        val rows = sheet(export("Math-7-2026-06.xlsx"), "SF2")
        // Present days stay blank, absence shows as the class's x and lateness as L. The last two
        // columns count absences and lates: 1 and 0 for the second member, 0 and 1 for the first.
        assertEquals(listOf("REYES, BEN", "x", "", "", "", "", "1", "0"), rows[4].subList(1, 9))
        assertEquals(listOf("CRUZ, ANA", "", "", "L", "", "", "0", "1"), rows[6].subList(1, 9))
    }

    @Test
    fun theOwnSheetIsKeptThenReplacedAndFilled() {
        premium()
        // Header row shared by the first kept sheet and its replacement.
        val heading = """<row r="1">${textCell("A1", "Student ID")}${textCell("B1", "Name")}</row>"""
        keep("My spreadsheet", xlsx(heading + """<row r="2">${textCell("B2", "CRUZ, ANA")}</row>"""))

        // The class's list changed hands: the teacher keeps the newer sheet instead.
        click("Use a different spreadsheet")
        // Answered straight after the click, since this button opens the picker directly.
        answer(Intent.ACTION_OPEN_DOCUMENT, File(app.cacheDir, "newer.xlsx").apply {
            writeBytes(xlsx(heading + """<row r="2">${textCell("B2", "CRUZ, ANA")}</row><row r="3">${textCell("B3", "Reyes, Ben")}</row>"""))
        })
        waitFor("Kept. Exports use this file from now on.")
        // The export fills the newer sheet, as the third row, for the member only that sheet
        // lists, shows.
        val rows = sheet(export("Math-7-2026-06.xlsx"), "Class list")
        // Day columns and totals are added after the sheet's existing Student ID and Name headers.
        assertEquals(listOf("Student ID", "Name", "Jun 1", "Jun 3", "Present", "Late", "Absent"), rows[0])
        // Names keep the sheet's own spelling and case, and the Student ID cells stay as blank as
        // the sheet left them.
        assertEquals(listOf("", "CRUZ, ANA", "P", "L", "1", "1", "0"), rows[1])
        assertEquals(listOf("", "Reyes, Ben", "A", "P", "1", "0", "1"), rows[2])
        assertEquals(3, rows.size)
    }

    @Test
    fun theWordFormIsKeptAndFilled() {
        premium()
        // Builds WordprocessingML table cells and rows that each hold one text run.
        fun cell(text: String) = """<w:tc><w:p><w:r><w:t>$text</w:t></w:r></w:p></w:tc>"""
        fun row(vararg texts: String) = "<w:tr>" + texts.joinToString("") { cell(it) } + "</w:tr>"
        val document = """<w:document xmlns:w="http://schemas.openxmlformats.org/wordprocessingml/2006/main"><w:body>
            <w:tbl>${row("No.", "Name of Learner", "", "", "", "Present", "Absent")}${row("1", "Ana Cruz", "", "", "", "", "")}</w:tbl>
            </w:body></w:document>"""
        // A minimal .docx: the document part and a bare content-types part, zipped together.
        keep("Word form", zip("word/document.xml" to document, "[Content_Types].xml" to "<Types/>"))
        val filled = part(export("Math-7-2026-06.docx"), "word/document.xml")
        // Collects every w:t text in document order, so the list reads the table row by row.
        val texts = Regex("<w:t[^>]*>([^<]*)</w:t>").findAll(filled).map { it.groupValues[1] }.toList()
        // Marks use the class's / and x, and the Word totals count present and absent days. The
        // first member is / and L with 1 and 0; the added second member is x and / with 1 and 1.
        assertEquals(listOf(
            "No.", "Name of Learner", "6/1", "6/3", "Present", "Absent",
            "1", "Ana Cruz", "/", "L", "1", "0",
            "2", "Reyes, Ben", "x", "/", "1", "1",
        ), texts)
    }

    @Test
    fun theSchoolsOwnFormsArePremium() {
        // Without Premium, picking SF2 shows the Premium notice instead of the picker.
        click("SF2")
        rule.onNodeWithText("Exporting to your school's own forms is Premium. See Premium on the home screen.").assertExists()
        confirm("OK")
        // After OK the class keeps the PRESENCIA format and its default export button.
        assertEquals(ExportFormat.PRESENCIA, app.teacher.data.value.cls(classId)!!.details.export)
        rule.onNodeWithText("Export Math-7-2026-06.xlsx").assertExists()
    }
}
