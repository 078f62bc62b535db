package com.velmera.attendance.sync

import kotlinx.serialization.Serializable

/** A teacher's request for teacher mode, as sent and as the staff see it. */
@Serializable
data class TeacherRequest(
    val name: String = "",
    val school: String = "",
    val department: String = "",
    val subjects: String = "",
    val note: String = "",
    val email: String = "",
    /** "pending" or "declined"; an approved request turns into a licence. */
    val status: String = "",
    val installId: String = "",
    /** Whether the phone it came from already had its free trial. */
    val trialUsed: Boolean = false,
    val reason: String = "",
)

/** A Premium payment sent for checking. */
@Serializable
data class PaymentRow(
    val id: String = "",
    /** "pending", "approved" or "rejected". */
    val status: String = "",
    /** 0: approved by staff or not yet; 1: approved automatically, awaiting staff; 2: confirmed. */
    val auto: Int = 0,
    /** Normalised, as [com.velmera.core.Reference.normalise] gives it. */
    val reference: String = "",
    val email: String = "",
    val referrer: String = "",
    /** A [com.velmera.core.Wallet.code]. */
    val wallet: String = "",
    val amount: Int = 0,
    /** A [com.velmera.core.Plan.id]. */
    val plan: String = "",
    val reason: String = "",
)

/** A department's request for a quotation, from the contact form. */
@Serializable
data class QuoteRequest(
    val name: String = "",
    val school: String = "",
    val department: String = "",
    val teachers: Int = 0,
    val semesters: Int = 0,
    val replyEmail: String = "",
    val phone: String = "",
    val note: String = "",
    val id: String = "",
    /** "new" or "confirmed" (answered). */
    val status: String = "",
    val confirmedAtMillis: Long = 0,
)

/** The 3-year launch price: how many teachers may take it, and how many have. */
@Serializable
data class ThreeYearOffer(val spots: Int = 0, val taken: Int = 0, val left: Int = 0)
