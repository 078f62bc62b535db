/*
 * Applies the result of an upload only if no newer upload has started since.
 */
package com.velmera.attendance.sync

internal fun CloudSync.finishPush(mine: Int, error: CloudSync.ApiException?) {
    // A result whose mine no longer equals uploads is stale and ignored.
    if (uploads != mine) return
    when {
        error == null -> {
            // On success, the current time is stored under lastSyncKey() before refreshing.
            prefs.edit().putLong(lastSyncKey(), System.currentTimeMillis()).apply()
            refresh()
        }

        error.code == 0 -> {
            // Offline: not an error; wait and retry.
            refresh(phase = CloudSync.Phase.WAITING)
            scheduleRetry()
        }

        else -> refresh(error.message, CloudSync.Phase.FAILED)
    }
}
