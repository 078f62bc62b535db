/*
 * Retries an upload by pushing the given data again.
 */
package com.velmera.attendance.sync

import com.velmera.attendance.data.TeacherData

internal fun CloudSync.retryPush(d: TeacherData) {
    push(d)
}
