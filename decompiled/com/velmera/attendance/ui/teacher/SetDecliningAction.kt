package com.velmera.attendance.ui.teacher

import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue

internal class SetDecliningAction(
    private val request: com.velmera.attendance.sync.TeacherRequest,
    private val decliningDelegate: androidx.compose.runtime.z<com.velmera.attendance.sync.TeacherRequest?>
) : (() -> Unit) {
        /**
         * Assigning the local var writes request through decliningDelegate, which is where the
         * value lives.
         */
        override fun invoke() { var declining by decliningDelegate; declining = request }
    }
