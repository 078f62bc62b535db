package com.velmera.core

/// Page geometry arithmetic for printed tables, in points.
object PageFit {
    /**
     * These are totals for both sides together, since each is subtracted once.
     */
    private const val MARGIN_SIDES_PT = 57.6
    private const val MARGIN_TOP_BOTTOM_PT = 72.0
    private const val DEFAULT_ROW_PT = 15.0
    // Room kept free at the foot of a page when judging whether a table fits.
    private const val SLACK_PT = 37.5

    private fun pageSize(paper: Paper, landscape: Boolean): Pair<Double, Double> {
        val portrait = when (paper) {
            Paper.A4 -> 595.3 to 841.9
            Paper.LETTER -> 612.0 to 792.0
            Paper.LONG -> 612.0 to 936.0
            Paper.LEGAL -> 612.0 to 1008.0
        }
        // Landscape swaps width and height.
        return if (landscape) Pair(portrait.second, portrait.first) else portrait
    }

    /** Printable height of a sheet at the document's own scale. The table is
     * scaled down to fit the printable width, never up, and the printable height
     * is divided by that scale. */
    fun capacity(paper: Paper, landscape: Boolean, widthsChars: List<Double>): Double {
        val (pageW, pageH) = pageSize(paper, landscape)
        // A column 10 characters wide takes (10 * 7 + 5) * 0.75 = 56.25 pt.
        val headerPt = widthsChars.sumOf { (it * 7.0 + 5.0) * 0.75 }
        val geometryScale = (pageW - MARGIN_SIDES_PT) / headerPt
        // A 1075.4 pt header on A4 portrait gives (595.3 - 57.6) / 1075.4 ≈ 0.5, so the capacity
        // becomes (841.9 - 72) / 0.5 ≈ 1539.8.
        val scale = minOf(1.0, geometryScale)
        // The result is in unscaled table points, so row heights compare with it directly.
        return (pageH - MARGIN_TOP_BOTTOM_PT) / scale
    }

    /** Whether the table starting at row [from] should move whole to a new page.
     *
     * Rows are laid out greedily on pages of height [capacity]; every new page
     * starts with a repeated header of [repeatPt]. Rows without a measured height
     * count as DEFAULT_ROW_PT.
     *
     * Returns [from] when the table should start a new page, or null to leave it
     * where it falls (also when it is too tall to fit on one page anyway). */
    fun keepTogether(
        rowCount: Int, heights: Map<Int, Double>, from: Int,
        capacity: Double, repeatPt: Double,
    ): Int? {
        fun heightOf(row: Int): Double = heights[row] ?: DEFAULT_ROW_PT

        // Fill of the last page after the rows before the table, and the row that
        // began that page.
        var placedOnLastPage = 0.0
        var lastPageStart = 0
        // The first page has no repeated header, so placement starts at 0 and lastPageStart stays
        // 0 until the first break.
        for (row in 0 until from) {
            if (placedOnLastPage + heightOf(row) > capacity) {
                // A page just began, and with it the repeated header.
                placedOnLastPage = repeatPt
                lastPageStart = row
            }
            placedOnLastPage += heightOf(row)
        }
        var remaining = 0.0
        for (row in from until rowCount) remaining += heightOf(row)
        // The table plus a repeated header must fit on a fresh page, or moving it gains nothing.
        if (remaining >= capacity - repeatPt) {
            // Taller than a sheet: it spans pages whatever we do here.
            return null
        }
        // With capacity 700, 500 already placed and 180 remaining, 500 + 180 + 37.5 = 717.5
        // exceeds 700, so the table moves.
        val writerBreaks = placedOnLastPage + remaining + SLACK_PT > capacity
        // A page holding little more than its repeated header.
        val orphan = lastPageStart > 0 && placedOnLastPage <= repeatPt + SLACK_PT
        if (!writerBreaks && !orphan) return null
        return from
    }
}

enum class Paper { A4, LETTER, LONG, LEGAL }
