/*
 * Sends one JSON HTTP request to CloudSync.API_BASE plus the path and returns the parsed reply
 * body. A status of 400 or more becomes an ApiException carrying the server's "error" text, or a
 * generic message naming the status. I/O failures become an ApiException with code 0. The
 * connection is always disconnected in finally.
 */
package com.velmera.attendance.sync

import com.velmera.attendance.data.AppJson
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive

internal suspend fun CloudSync.callApi(
    path: String,
    body: JsonElement?,
    auth: Boolean,
    bearer: String?,
    method: String
): JsonElement {
    val connection = (URL(CloudSync.API_BASE + path).openConnection() as HttpURLConnection).apply {
        requestMethod = method
        connectTimeout = 15_000
        readTimeout = 30_000
        setRequestProperty("Accept", "application/json")
        // A passed bearer takes precedence over getToken(), but the header is set only when auth
        // is true.
        val token = bearer ?: if (auth) getToken() else null
        if (auth && token != null) setRequestProperty("Authorization", "Bearer $token")
        if (body != null) {
            doOutput = true
            setRequestProperty("Content-Type", "application/json")
        }
    }
    try {
        if (body != null) {
            connection.outputStream.use { it.write(body.toString().toByteArray()) }
        }
        val status = connection.responseCode
        // Error replies come from errorStream, which can be null; a missing body becomes an empty
        // string.
        val text = (if (status >= 400) connection.errorStream else connection.inputStream)
            ?.bufferedReader()?.readText().orEmpty()
        // A body that fails to parse, including an empty one, yields JsonNull instead of throwing.
        val parsed = runCatching { AppJson.parseToJsonElement(text) }.getOrDefault(JsonNull)
        if (status >= 400) {
            val message = (parsed as? JsonObject)?.get("error")
                ?.jsonPrimitive?.contentOrNull ?: "The server answered $status."
            // The session is dropped only for a 401 on a call that used the stored token, not an
            // explicit bearer, while a token is still stored.
            if (status == 401 && auth && bearer == null && getToken() != null) {
                withContext(Dispatchers.Main) { forgetSession() }
            }
            throw CloudSync.ApiException(status, message)
        }
        return parsed
    } catch (_: IOException) {
        throw CloudSync.ApiException(0, "No internet. Connect and try again.")
    } finally {
        connection.disconnect()
    }
}
