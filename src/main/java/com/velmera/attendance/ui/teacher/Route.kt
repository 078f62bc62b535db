package com.velmera.attendance.ui.teacher

/** Where the teacher is: the stack TeacherNav keeps holds these. */
sealed interface Route {
    data object Home : Route
    data class Class(val id: String) : Route
    data class SessionDetail(val id: String) : Route
    data object Settings : Route
    data object Admin : Route
}
