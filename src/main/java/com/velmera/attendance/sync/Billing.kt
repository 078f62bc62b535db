package com.velmera.attendance.sync

import android.content.Context
import android.widget.Toast

/**
 * Premium purchases. They are paid by e-wallet and recorded in the cloud, so restoring them is
 * asking the cloud again: a payment that staff approved shows in the licence.
 */
class Billing(private val context: Context, private val cloud: CloudSync) {
    /** Re-checks the licence and says how it went; "nothing found" only with [showNothing]. */
    suspend fun restore(showNothing: Boolean) {
        val error = cloud.checkLicense()
        val text = error ?: if (cloud.premium()) "Premium is on." else if (showNothing) "No Premium was found for this account." else return
        Toast.makeText(context, text, Toast.LENGTH_LONG).show()
    }
}
