package com.velmera.attendance.ui.teacher

import androidx.compose.runtime.MutableState
import com.velmera.attendance.PresenciaApp
import com.velmera.core.ExportFormat
import com.velmera.core.SchoolClass

/**
 * Format picker used by the export tab: forwards the chosen format together with the captured class,
 * premium flag and dialog states to the export tab's format handling.
 */
internal class ExportFormatPicker(
    private val app: PresenciaApp,
    private val cls: SchoolClass,
    private val premium: Boolean,
    private val premiumWhy: MutableState<String>,
    private val warnFor: MutableState<ExportFormat?>,
) : (ExportFormat) -> Unit {
    /**
     * Class, premium flag and dialog states are fixed when the picker is built, so a changed value
     * needs a new picker to take effect.
     */
    override fun invoke(format: ExportFormat) = exportTabPickFormat(app, cls, premium, premiumWhy, warnFor, format)
}
