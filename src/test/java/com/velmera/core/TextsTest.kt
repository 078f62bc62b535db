/*
 * Checks the readers that turn scanned or pasted text into data: ID codes, payment receipt text,
 * SF2 attendance sheets given as rows of cells, and the formatting of report times and marks. Each
 * test feeds literal input and expects exact values, so those values fix the trimming, separators
 * and fallbacks.
 */
package com.velmera.core

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class TextsTest {
    @Test
    fun idCodesGiveTheStudentNumberAndName() {
        // The pipe form keeps the name as written, the JSON form reads student_no and name, padded
        // digits are trimmed into a number, plain words become a name, and a link gives both
        // fields empty.
        assertEquals(IdCode.Read("2021-0001", "CRUZ, ANA"), IdCode.parse("2021-0001|CRUZ, ANA"))
        assertEquals(IdCode.Read("2021-0001", "Ana Cruz"), IdCode.parse("""{"student_no": "2021-0001", "name": "Ana Cruz"}"""))
        assertEquals(IdCode.Read("123456789012", ""), IdCode.parse(" 123456789012 "))
        assertEquals(IdCode.Read("", "Ana Cruz"), IdCode.parse("Ana Cruz"))
        assertEquals(IdCode.Read("", ""), IdCode.parse("https://school.example"))
    }

    @Test
    fun receiptTextGivesTheReferenceAndAmounts() {
        val receipt = "Sent via GCash\nAmount ₱1,499.00\nTotal Amount Sent PHP 1,499.00\nFee P0.00\nRef No. 1234 567 891234\nDec 1, 2026 3:05 PM"
        // The spaced reference is returned as digits only. The three amounts in the text come back
        // as two whole numbers, 1499 and 0.
        assertEquals("1234567891234", ReceiptText.reference(receipt))
        assertEquals(listOf(1499, 0), ReceiptText.amounts(receipt))
        assertEquals("1234567891234", ReceiptText.fromClipboard("1234 567 891234"))
        assertNull(ReceiptText.fromClipboard("hello there"))
        assertNull(ReceiptText.fromClipboard(null))
        assertEquals(Wallet.MARIBANK, Wallet.of("maribank"))
    }

    @Test
    fun sf2IsFoundAndItsLearnersReadBySection() {
        assertEquals("SF2 - June", Sf2.detect(listOf("Cover", "SF2 - June")))
        assertNull(Sf2.detect(listOf("Sheet1")))
        val rows = listOf(
            listOf("School Form 2 (SF2) Daily Attendance Report of Learners"),
            listOf("No.", "LEARNER'S NAME (Last Name, First Name, Middle Name)", "1", "2"),
            listOf("1", "Reyes,  Ben", "", ""),
            listOf("", "<=== MALE | TOTAL Per Day ===>", "1", "1"),
            listOf("1", "Cruz, Ana", "", ""),
            listOf("", "<=== FEMALE | TOTAL Per Day ===>", "1", "1"),
            listOf("", "Combined TOTAL PER DAY", "2", "2"),
        )
        val parsed = Sf2.parse(rows)
        // The count each learner gets matches its row index (2 and 4), and the sex comes from the
        // MALE or FEMALE total row that follows. The doubled space in the name collapses to one.
        assertEquals(listOf(Sf2.Learner("Reyes, Ben", "M", 2), Sf2.Learner("Cruz, Ana", "F", 4)), parsed.learners)
        // Both are 1: the header row index and the column of LEARNER'S NAME.
        assertEquals(1 to 1, parsed.headerRow to parsed.nameCol)
        assertEquals(emptyList<Sf2.Learner>(), Sf2.parse(listOf(listOf("Name"))).learners)
    }

    @Test
    fun reportsAndMarkStylesPrintAsTheAppShowsThem() {
        val zone = java.time.ZoneOffset.ofHours(8)
        // 5 × 60_000 ms is five minutes after the epoch, which is 8:05 AM at UTC+8; the epoch date
        // at +8 is still Thursday.
        assertEquals("8:05 AM", Reports.time(5 * 60_000, zone))
        assertEquals("Thu, Jan 1, 1970", Reports.date(0, zone))
        val style = MarkStyle("✓", "x")
        // The style supplies the present and absent symbols, LATE always prints as L, and a null
        // mark counts as absent.
        assertEquals(listOf("✓", "L", "x"), listOf(style.of(Mark.PRESENT), style.of(Mark.LATE), style.of(null)))
        assertEquals("✓ = present · L = late · x = absent", style.legend)
    }
}
