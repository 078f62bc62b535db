package com.velmera.core

import kotlinx.serialization.Serializable

/**
 * The server's answer about one teacher's access, kept on the phone: [checkedAt] is when the
 * server last confirmed it, and it stays good offline for [OFFLINE_MILLIS] after that.
 */
@Serializable
data class License(
    val email: String,
    val approved: Boolean = false,
    val requested: Boolean = false,
    val declined: Boolean = false,
    val declineReason: String = "",
    val paidUntil: Long = 0,
    val plan: String = "",
    val phonesFull: Boolean = false,
    val admin: Boolean = false,
    val moderator: Boolean = false,
    val checkedAt: Long = 0,
) {
    enum class Access(val opensTeacherMode: Boolean) {
        NEEDS_CHECK(false), PHONES_FULL(false), NOT_REQUESTED(false), REQUESTED(false),
        DECLINED(false), BASIC(true), PREMIUM(true),
    }

    companion object {
        const val OFFLINE_MILLIS = 7 * 24 * 60 * 60 * 1000L

        /** Where [email] stands with [license] at [now]; a missing, foreign or stale one needs a check. */
        fun access(license: License?, email: String, now: Long): Access = when {
            license == null || key(license.email) != key(email) -> Access.NEEDS_CHECK
            now - license.checkedAt > OFFLINE_MILLIS || license.checkedAt > now + OFFLINE_MILLIS -> Access.NEEDS_CHECK
            license.phonesFull -> Access.PHONES_FULL
            license.approved || license.admin || license.moderator ->
                if (license.paidUntil > now) Access.PREMIUM else Access.BASIC
            license.declined -> Access.DECLINED
            license.requested -> Access.REQUESTED
            else -> Access.NOT_REQUESTED
        }

        /** One key per Google account: lower case, and Gmail's dots and "+tags" dropped. */
        fun key(email: String): String {
            val e = email.trim().lowercase()
            val at = e.lastIndexOf('@')
            if (at < 0) return e
            val domain = e.substring(at + 1)
            if (domain != "gmail.com" && domain != "googlemail.com") return e
            return e.substring(0, at).substringBefore('+').replace(".", "") + "@gmail.com"
        }
    }
}
