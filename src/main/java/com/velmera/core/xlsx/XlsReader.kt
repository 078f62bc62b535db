package com.velmera.core.xlsx

import java.io.ByteArrayOutputStream
import java.math.BigDecimal
import java.math.MathContext
import kotlin.math.abs
import kotlin.math.floor

/**
 * Reads the binary Excel format, the `.xls` that "Save as Excel 97-2003" writes.
 *
 * Only what a class list needs is read: the sheet names and the text of each cell.
 */
object XlsReader {

    /** Refuse files bigger than this. */
    const val MAX_BYTES = 30 * 1024 * 1024

    fun looksLikeOle(bytes: ByteArray): Boolean =
        bytes.size > 8 &&
            bytes[0] == 0xD0.toByte() && bytes[1] == 0xCF.toByte() &&
            bytes[2] == 0x11.toByte() && bytes[3] == 0xE0.toByte()

    fun read(bytes: ByteArray): ReadBook {
        require(bytes.size <= MAX_BYTES) { "That spreadsheet is too big to read here." }
        require(looksLikeOle(bytes)) { "That isn't an Excel .xls file." }
        // The reads below trust offsets and lengths taken from the file itself, so a malformed
        // file fails with an index or size error; report those as a damaged file.
        val stream = try {
            workbookStream(bytes)
        } catch (malformed: IndexOutOfBoundsException) {
            throw IllegalArgumentException("That .xls file looks damaged. Open it in Excel and save a copy as .xlsx.")
        } catch (malformed: NegativeArraySizeException) {
            throw IllegalArgumentException("That .xls file looks damaged. Open it in Excel and save a copy as .xlsx.")
        }
        return try {
            parse(stream)
        } catch (malformed: IndexOutOfBoundsException) {
            throw IllegalArgumentException("That .xls file looks damaged. Open it in Excel and save a copy as .xlsx.")
        }
    }

    // --- The OLE container --------------------------------------------------------------------
    //
    // An OLE file is a filesystem inside a file. To get at the workbook inside it we have to read
    // the directory, find the entry called "Workbook" (or "Book"), and follow it to its sectors.

    private const val ENDOFCHAIN = -2

    private fun workbookStream(b: ByteArray): ByteArray {
        val sectorShift = u16(b, 30)
        val miniShift = u16(b, 32)
        val sector = 1 shl sectorShift
        val mini = 1 shl miniShift
        require(sector in 128..65536 && mini in 16..4096) { "That .xls file looks damaged." }

        // Sector 0 starts after the header, which takes at least 512 bytes or one whole sector.
        fun sectorAt(s: Int) = 512.coerceAtLeast(sector) + s * sector
        fun sectorBytes(s: Int): ByteArray {
            val start = sectorAt(s)
            if (s < 0 || start >= b.size) throw IllegalArgumentException("That .xls file looks damaged.")
            // copyOf pads a short final sector with zeros to a full sector.
            return b.copyOfRange(start, minOf(start + sector, b.size)).copyOf(sector)
        }

        // The FAT: tells us which sector follows which.
        val fatSectors = mutableListOf<Int>()
        for (i in 0 until 109) i32(b, 76 + i * 4).let { if (it >= 0) fatSectors.add(it) }
        var next = i32(b, 68)
        var guard = 0
        // The last four bytes of each extra FAT block point to the next block. The guard stops a
        // cyclic list.
        while (next >= 0 && guard++ < 10000) {
            val block = sectorBytes(next)
            for (i in 0 until sector / 4 - 1) i32(block, i * 4).let { if (it >= 0) fatSectors.add(it) }
            next = i32(block, sector - 4)
        }
        val fat = IntArray(fatSectors.size * (sector / 4))
        var at = 0
        for (s in fatSectors) {
            val block = sectorBytes(s)
            for (i in 0 until sector / 4) fat[at++] = i32(block, i * 4)
        }

        fun chain(start: Int, table: IntArray): List<Int> {
            val out = mutableListOf<Int>()
            var s = start
            // A chain can't be longer than the table, so a cycle in the file stops here instead of
            // looping.
            while (s >= 0 && out.size <= table.size) {
                out.add(s)
                s = if (s < table.size) table[s] else ENDOFCHAIN
            }
            return out
        }
        fun readChain(start: Int): ByteArray {
            val out = ByteArrayOutputStream()
            for (s in chain(start, fat)) out.write(sectorBytes(s))
            return out.toByteArray()
        }
        fun readStream(start: Int, size: Int): ByteArray {
            val bytes = readChain(start)
            return if (size in 0..bytes.size) bytes.copyOf(size) else bytes
        }

        // The directory entries.
        val dir = readChain(i32(b, 48))
        data class Entry(val name: String, val type: Int, val start: Int, val size: Int)
        val entries = mutableListOf<Entry>()
        for (i in 0 until dir.size / 128) {
            val e = i * 128
            // The stored length counts bytes including the terminating null, which the - 2 drops.
            val len = u16(dir, e + 64).coerceIn(0, 64)
            val name = String(dir, e, maxOf(0, len - 2), Charsets.UTF_16LE)
            entries.add(Entry(name, dir[e + 66].toInt(), i32(dir, e + 116), i32(dir, e + 120)))
        }
        // The root entry's stream is the mini stream itself.
        val root = entries.firstOrNull { it.type == 5 }
            ?: throw IllegalArgumentException("That .xls file looks damaged.")
        val workbook = entries.firstOrNull { it.type == 2 && (it.name == "Workbook" || it.name == "Book") }
            ?: throw IllegalArgumentException(
                "That file has no spreadsheet in it. Pick the .xls, .xlsx or .csv class list."
            )

        // Streams smaller than this cutoff live in the mini stream rather than in whole sectors.
        val cutoff = i32(b, 56).let { if (it <= 0) 4096 else it }
        if (workbook.size >= cutoff) return readStream(workbook.start, workbook.size)

        // A small workbook is held in the mini stream, which is itself a chain in the container.
        val miniFat = i32(b, 60)
        val miniFatBytes = readChain(miniFat)
        val miniChainTable = IntArray(miniFatBytes.size / 4) { i32(miniFatBytes, it * 4) }
        val ministream = readStream(root.start, root.size)

        val out = ByteArrayOutputStream()
        for (m in chain(workbook.start, miniChainTable)) {
            val off = m * mini
            // A mini sector past the end of the mini stream means the file is damaged.
            if (off + mini > ministream.size) throw IllegalArgumentException("That .xls file looks damaged.")
            out.write(ministream, off, mini)
        }
        // A negative declared size throws NegativeArraySizeException here, which read reports as a
        // damaged file.
        return out.toByteArray().copyOf(workbook.size)
    }

    private fun u16(b: ByteArray, o: Int) = (b[o].toInt() and 0xFF) or ((b[o + 1].toInt() and 0xFF) shl 8)
    /**
     * toInt keeps the low 32 bits as a signed value, so 0xFFFFFFFE reads as -2, ENDOFCHAIN.
     */
    private fun i32(b: ByteArray, o: Int) = (u16(b, o).toLong() or (u16(b, o + 2).toLong() shl 16)).toInt()

    // --- Records ------------------------------------------------------------------------------

    private class Record(val id: Int, val data: ByteArray)

    private const val BOF = 0x0809
    private const val EOF = 0x000A
    private const val BOUNDSHEET = 0x0085
    private const val FILEPASS = 0x002F
    private const val MULRK = 0x00BD
    private const val RK = 0x027E
    private const val FORMULA = 0x0006
    private const val SST = 0x00FC
    private const val CONTINUE = 0x003C
    private const val NUMBER = 0x0203
    private const val LABELSST = 0x00FD
    private const val LABEL = 0x0204
    private const val BOOLERR = 0x0205
    private const val STRING = 0x0207

    private fun records(book: ByteArray, offset: Int): Sequence<Record> = sequence {
        var pos = offset
        while (pos + 4 <= book.size) {
            val id = u16(book, pos)
            val len = u16(book, pos + 2)
            // A record whose length runs past the end is cut short, and pos then leaves the loop.
            yield(Record(id, book.copyOfRange(pos + 4, minOf(pos + 4 + len, book.size))))
            pos += 4 + len
        }
    }

    // --- The book -----------------------------------------------------------------------------

    private fun parse(book: ByteArray): ReadBook {
        // The workbook globals run up to and including the first EOF.
        val list = ArrayList<Record>()
        for (r in records(book, 0)) {
            list.add(r)
            if (r.id == EOF) break
        }
        val sheets = ArrayList<Pair<String, Int>>()
        var strings: List<String> = emptyList()
        var version = -1

        var i = 0
        while (i < list.size) {
            val r = list[i]
            when (r.id) {
                EOF -> break
                FILEPASS -> throw IllegalArgumentException(
                    "That .xls file is password-protected. Open it in Excel, remove the password, and save it again."
                )
                // Byte 5 is the sheet type, and 0 is a worksheet. Bytes 0-3 give the offset of the
                // sheet's BOF in the workbook stream. Older versions write the name another way,
                // and are refused below.
                BOUNDSHEET -> if (version == 0x0600 && r.data.size >= 8 && r.data[5].toInt() == 0x00)
                    sheets.add(shortString(r.data, 6) to i32(r.data, 0))
                SST -> {
                    val parts = mutableListOf(r.data)
                    // The also { i++ } consumes each CONTINUE so the outer loop skips it.
                    while (i + 1 < list.size && list[i + 1].id == CONTINUE) parts.add(list[i + 1].data.also { i++ })
                    strings = readSst(parts)
                }
                // Only the first BOF, the globals' own, gives the version.
                BOF -> if (version < 0) version = u16(r.data, 0)
            }
            i++
        }
        // BIFF8 is the only version read here.
        if (version != 0x0600) throw IllegalArgumentException(
            "That is an older Excel format. Open it in Excel or Google Sheets, choose Save as .xlsx, and pick the new file."
        )

        val grids = sheets.map { (_, offset) -> readSheet(book, offset, strings) }
        return ReadBook(sheets.map { it.first }, grids)
    }

    /** A short unicode string: one byte for length, then one byte of flags, then the characters. */
    private fun shortString(b: ByteArray, o: Int): String {
        val len = b[o].toInt() and 0xFF
        val flags = b[o + 1].toInt() and 0xFF
        return if (flags and 0x01 != 0) String(b, o + 2, len * 2, Charsets.UTF_16LE)
        else String(b, o + 2, len, Charsets.ISO_8859_1)
    }

    // The shared string table, read as a cursor over the record and its CONTINUE records.
    // A string can be split across the boundary, so the cursor has to be able to step off the
    // end of one piece and onto the next.

    private class Cursor(val parts: List<ByteArray>) { var part = 0; var off = 0 }

    private fun Cursor.need() { while (part < parts.size && off >= parts[part].size) { part++; off = 0 } }
    private fun Cursor.u8(): Int { need(); if (part >= parts.size) throw IndexOutOfBoundsException(); return parts[part][off++].toInt() and 0xFF }
    private fun Cursor.u16(): Int = u8() or (u8() shl 8)

    private fun Cursor.skip(bytes: Int) {
        var left = bytes
        while (left > 0) {
            need()
            if (part >= parts.size) throw IndexOutOfBoundsException()
            val take = minOf(left, parts[part].size - off)
            off += take; left -= take
        }
    }

    /**
     * Reads the shared strings table, which Excel writes broken over CONTINUE records. A string
     * that goes on in the next piece starts that piece with a new flags byte.
     */
    private fun readSst(parts: List<ByteArray>): List<String> {
        val c = Cursor(parts)
        // The cursor steps over the 8-byte header. The unique count is read straight from the
        // first piece.
        c.u16(); c.u16(); c.u16(); c.u16() // cstTotal and cstUnique, four bytes each
        val unique = i32(parts[0], 4)
        val out = ArrayList<String>(unique.coerceAtMost(100_000))
        try {
            while (out.size < unique) {
                c.need()
                if (c.part >= parts.size) break
                val chars = c.u16()
                val flags = c.u8()
                var wide = flags and 0x01 != 0
                val richRuns = if (flags and 0x08 != 0) c.u16() else 0
                val phonetic = if (flags and 0x04 != 0) c.u8() or (c.u8() shl 8) or (c.u8() shl 16) or (c.u8() shl 24) else 0

                val sb = StringBuilder(chars)
                var remaining = chars
                while (remaining > 0) {
                    // Character data that runs past a piece starts the next piece with a fresh
                    // flags byte, so the width can change mid-string. The length and flags header
                    // before it has no such byte.
                    if (c.part < parts.size && c.off >= parts[c.part].size) {
                        c.part++; c.off = 0
                        if (c.part >= parts.size) break
                        wide = parts[c.part][c.off++].toInt() and 0x01 != 0
                    }
                    val size = if (wide) 2 else 1
                    val take = minOf(remaining, (parts[c.part].size - c.off) / size)
                    if (take <= 0) break
                    if (wide) sb.append(String(parts[c.part], c.off, take * 2, Charsets.UTF_16LE))
                    else sb.append(String(parts[c.part], c.off, take, Charsets.ISO_8859_1))
                    c.off += take * size; remaining -= take
                }
                // Rich text runs take 4 bytes each, and the phonetic block follows the characters.
                c.skip(richRuns * 4 + phonetic)
                out.add(sb.toString())
            }
        } catch (_: IndexOutOfBoundsException) { /* a truncated table leaves what it managed to read */ }
        return out
    }

    internal fun number(v: Double): String =
        if (v.isNaN() || v.isInfinite()) ""
        else if (v == floor(v) && abs(v) < 1e15) v.toLong().toString()
        else BigDecimal(v).round(MathContext(15)).stripTrailingZeros().toPlainString()

    private fun rk(code: Int): Double {
        val value = if (code and 0x02 != 0) (code shr 2).toDouble()
        else java.lang.Double.longBitsToDouble(((code.toLong() and 0xFFFFFFFCL)) shl 32)
        return if (code and 0x01 != 0) value / 100.0 else value
    }

    /** Reads one sheet's worksheet substream into a grid of cell labels, indexed by position. */
    private fun readSheet(book: ByteArray, offset: Int, strings: List<String>): List<List<String>> {
        val cells = HashMap<Int, String>()
        var maxRow = -1
        var maxCol = -1
        // Embedded substreams bring their own BOF and EOF, so cells are read only at depth 1, and
        // the loop stops when this sheet's EOF brings the depth back to 0.
        var depth = 0                  // BOF count, to find this sheet's own end.
        var pendingLabel = -1          // a string result whose STRING record follows the formula

        fun put(row: Int, col: Int, value: String) {
            // This bounds the grid at 20000 rows by 64 columns. Empty values are dropped so they
            // never widen the grid.
            if (row >= 20000 || col >= 64 || value.isEmpty()) return
            // The key is row * 256 + col. Columns are capped below 64, so keys never collide, and
            // pendingLabel can be split back with / 256 and % 256.
            cells[row * 256 + col] = value
            if (row > maxRow) maxRow = row
            if (col > maxCol) maxCol = col
        }

        for (r in records(book, offset)) {
            val b = r.data
            when (r.id) {
                BOF -> depth++
                EOF -> { depth--; if (depth <= 0) break }
                NUMBER -> if (depth == 1 && b.size >= 14)
                    put(u16(b, 0), u16(b, 2), number(java.lang.Double.longBitsToDouble(
                        (i32(b, 10).toLong() shl 32) or (i32(b, 6).toLong() and 0xFFFFFFFFL))))
                RK -> if (depth == 1 && b.size >= 10)
                    put(u16(b, 0), u16(b, 2), number(rk(i32(b, 6))))
                MULRK -> if (depth == 1 && b.size >= 6) {
                    val row = u16(b, 0); val first = u16(b, 2)
                    // A MULRK record is 4 header bytes, 6 bytes per cell, and a 2-byte last
                    // column, so 24 bytes hold 3 cells.
                    for (c in 0 until (b.size - 6) / 6) put(row, first + c, number(rk(i32(b, 6 + c * 6))))
                }
                LABELSST -> if (depth == 1 && b.size >= 10) {
                    val i = i32(b, 6)
                    // An index outside the table gives "", which put drops.
                    put(u16(b, 0), u16(b, 2), strings.getOrElse(i) { "" })
                }
                FORMULA -> if (depth == 1 && b.size >= 14) {
                    val row = u16(b, 0); val col = u16(b, 2)
                    // 0xFFFF in bytes 12-13 marks a non-numeric result. Byte 6 of 0 means the text
                    // comes in the following STRING record, and 1 means a boolean in byte 8. Other
                    // result types are ignored.
                    if (u16(b, 12) == 0xFFFF) {
                        if (b[6].toInt() == 0) pendingLabel = row * 256 + col
                        else if (b[6].toInt() == 1) put(row, col, if (b[8].toInt() != 0) "TRUE" else "FALSE")
                    } else put(row, col, number(java.lang.Double.longBitsToDouble(
                        (i32(b, 10).toLong() shl 32) or (i32(b, 6).toLong() and 0xFFFFFFFFL))))
                }
                STRING -> if (depth == 1 && pendingLabel >= 0 && b.size >= 3) {
                    val len = u16(b, 0)
                    val wide = b[2].toInt() and 1 != 0
                    if (b.size >= (if (wide) 2 else 1) * len + 3)
                        put(pendingLabel / 256, pendingLabel % 256,
                            if (wide) String(b, 3, len * 2, Charsets.UTF_16LE)
                            else String(b, 3, len, Charsets.ISO_8859_1))
                    // This is cleared even when the string didn't fit, so a later STRING can't
                    // land on this cell.
                    pendingLabel = -1
                }
                LABEL -> if (depth == 1 && b.size >= 8)
                    put(u16(b, 0), u16(b, 2),
                        if (b.size >= (if (b.size > 8 && b[8].toInt() and 1 != 0) 2 else 1) * u16(b, 6) + 9) {
                            val size = if (b[8].toInt() and 1 != 0) 2 else 1
                            if (size == 2) String(b, 9, u16(b, 6) * 2, Charsets.UTF_16LE)
                            else String(b, 9, u16(b, 6), Charsets.ISO_8859_1)
                        } else "")
                // Byte 7 of 1 marks an error code, which is skipped.
                BOOLERR -> if (depth == 1 && b.size >= 8 && b[7].toInt() == 0)
                    put(u16(b, 0), u16(b, 2), if (b[6].toInt() != 0) "TRUE" else "FALSE")
            }
        }

        val out = ArrayList<List<String>>(maxRow + 1)
        // Missing cells fill as "". With no cells, maxRow is -1 and the result is empty.
        for (row in 0..maxRow) out.add(List(maxCol + 1) { cells[row * 256 + it].orEmpty() })
        return out
    }
}
