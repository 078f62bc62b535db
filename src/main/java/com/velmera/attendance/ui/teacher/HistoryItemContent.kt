/*
 * Renders the history row at a given index. It takes the session from items, summarises it against
 * the class, and wraps SessionSummaryContent in a Card whose click runs a SessionDetailOpener.
 */
package com.velmera.attendance.ui.teacher

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.velmera.attendance.ui.Card
import com.velmera.core.Attendance
import com.velmera.core.SchoolClass
import com.velmera.core.Session
import java.time.ZoneId

/**
 * One row of the session history list: an animated card summarising the session that opens its detail screen.
 */
class HistoryItemContent(
    private val items: List<Session>,
    private val cls: SchoolClass,
    private val go: (Route) -> Unit,
    private val zone: ZoneId,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val s = items[index]
        val summary = Attendance.summarize(cls, s)
        Card(
            with(scope) { Modifier.animateItem() },
            remember(go, s) { SessionDetailOpener(go, s) },
            { SessionSummaryContent(s, zone, summary)() },
        )
    }
}
