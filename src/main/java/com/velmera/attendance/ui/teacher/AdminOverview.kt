/*
 * Turns the admin screen's loaded lists of teacher requests, payments and license rows into
 * counts, and shows those counts as four tiles. AdminNumbers.of does all the filtering and
 * counting in one call. AdminOverview only reads the finished numbers and hands taps back through
 * its three callbacks, so fresh counts need a new AdminNumbers. Below the tiles, staff who are not
 * the admin see a note when pending 3-year payments are counted, since only the admin may approve
 * those.
 */
package com.velmera.attendance.ui.teacher

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.velmera.attendance.sync.PaymentRow
import com.velmera.attendance.sync.TeacherRequest
import com.velmera.attendance.ui.Card
import com.velmera.attendance.ui.RollingNumber
import com.velmera.attendance.ui.theme.lateColor
import com.velmera.core.LicenseList
import com.velmera.core.Plan

/** The overview's counts, from the lists the admin screen loaded. */
class AdminNumbers(
    /** Teacher requests still to decide. */
    val requests: Int,
    /** Payments waiting for staff, and those approved automatically but not yet confirmed. */
    val payments: Int,
    /** Of [payments], the 3-year plans, which only the admin may approve. */
    val threeYear: Int,
    val teachers: Int,
    val premium: Int,
    val endingSoon: Int,
) {
    companion object {
        /**
         * Empty lists give zero for requests, payments and threeYear. Requests count only when
         * their status is exactly "pending".
         */
        fun of(requests: List<TeacherRequest>, payments: List<PaymentRow>, rows: List<LicenseList.Row>, now: Long): AdminNumbers {
            // A row counts when it is pending or has auto == 1, so an auto-approved payment stays
            // counted whatever its status reads. Each row is counted once even when both hold.
            val waiting = payments.filter { it.status == "pending" || it.auto == 1 }
            // The three teacher counts come straight from the summary's total, active and
            // endingSoon at the caller's [now]. All three are therefore taken at one moment.
            val summary = LicenseList.summary(rows, now)
            return AdminNumbers(
                requests = requests.count { it.status == "pending" },
                payments = waiting.size,
                threeYear = waiting.count { it.status == "pending" && it.plan == Plan.THREE_YEARS.id },
                teachers = summary.total,
                premium = summary.active,
                endingSoon = summary.endingSoon,
            )
        }
    }
}

/** What waits for staff and how the teachers stand; each count opens its list. */
@Composable
internal fun AdminOverview(
    numbers: AdminNumbers,
    isAdmin: Boolean,
    onPayments: () -> Unit,
    onRequests: () -> Unit,
    onEndingSoon: () -> Unit,
) {
    val c = MaterialTheme.colorScheme
    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            // A tile uses the primary color only when its count is above zero, so an empty queue
            // looks muted.
            Tile(numbers.requests, "Teacher requests", if (numbers.requests > 0) c.primary else c.onSurfaceVariant, Modifier.weight(1f), onRequests)
            Tile(numbers.payments, "Payments to check", if (numbers.payments > 0) c.primary else c.onSurfaceVariant, Modifier.weight(1f), onPayments)
        }
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            // The ending-soon tile is always drawn in lateColor, even at zero.
            Tile(numbers.endingSoon, "Premium ending soon", lateColor, Modifier.weight(1f), onEndingSoon)
            // This tile is given null instead of a click handler, unlike the other three.
            Tile(numbers.premium, "On Premium, of ${numbers.teachers} teachers", c.onSurface, Modifier.weight(1f), null)
        }
        // The note appears only for non-admins, and only when at least one pending 3-year payment
        // was counted.
        if (!isAdmin && numbers.threeYear > 0) {
            Text(
                "${numbers.threeYear} 3-year payments wait for the admin.",
                color = c.onSurfaceVariant, style = MaterialTheme.typography.bodySmall,
            )
        }
    }
}

/**
 * Draws [n] through RollingNumber in a semibold headline style, tinted by [color], over a muted
 * label. [onClick] goes to Card and may be null.
 */
@Composable
private fun Tile(n: Int, label: String, color: Color, modifier: Modifier, onClick: (() -> Unit)?) {
    Card(modifier, onClick) {
        Column(Modifier.fillMaxWidth().padding(16.dp)) {
            RollingNumber(n, MaterialTheme.typography.headlineMedium.copy(fontWeight = FontWeight.SemiBold), color)
            Text(label, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelMedium)
        }
    }
}
