/*
 * Sends a DELETE request to /me through api.
 */
package com.velmera.attendance.sync

internal suspend fun CloudSync.deleteAccountRequest() {
    api("DELETE", "/me")
}
