package com.velmera.attendance.ui.teacher

import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue

internal class SetApprovingAction(
    private val request: com.velmera.attendance.sync.TeacherRequest,
    private val approvingDelegate: androidx.compose.runtime.z<com.velmera.attendance.sync.TeacherRequest?>
) : (() -> Unit) {
        /**
         * Assigning the local var writes request through approvingDelegate, which is where the
         * value lives.
         */
        override fun invoke() { var approving by approvingDelegate; approving = request }
    }
