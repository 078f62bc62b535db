package com.velmera.core

import kotlinx.serialization.Serializable

/** The Premium plans; [id] is what the server stores. */
enum class Plan(val id: String, val label: String) {
    SEMESTER("semester", "Semester"),
    YEAR("year", "1 year"),
    THREE_YEARS("three_years", "3 years");

    companion object {
        fun of(id: String): Plan? = entries.firstOrNull { it.id == id }
    }
}

/** What a payment for [plan] costs and the day Premium would last until. */
@Serializable
data class Quote(val plan: Plan, val amount: Int, val until: Long)

/** The pricing terms the server sends along with a licence. */
@Serializable
class Terms
