package com.velmera.attendance.ui.teacher

/**
 * Does nothing; fits any slot that needs a () -> Unit.
 */
internal val noop3: () -> Unit = {}
