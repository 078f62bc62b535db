/*
 * Keeps one serializable value in a JSON file: load decodes it, giving the default when the file
 * is absent or can't be decoded, and save writes a temp file, then renames it over the file.
 */
package com.velmera.attendance.data

import android.util.Log
import kotlinx.serialization.KSerializer
import kotlinx.serialization.json.Json
import java.io.File

val AppJson = Json {
    ignoreUnknownKeys = true
    isLenient = true
}

class JsonFile<T : Any>(
    private val file: File,
    private val serializer: KSerializer<T>,
    private val default: () -> T,
) {
    fun load(): T {
        return try {
            if (file.exists()) AppJson.decodeFromString(serializer, file.readText())
            else default()
        } catch (e: Exception) {
            // keep a copy of the unreadable file, fall back to the default
            Log.e("JsonFile", "unreadable ${file.name}, keeping a copy", e)
            // Replaces any earlier .broken copy; if this copy fails, the exception leaves load.
            file.copyTo(File(file.parentFile, file.name + ".broken"), overwrite = true)
            default()
        }
    }

    /**
     * Locks on this instance, so saves running at the same time never write the same temp file
     * together.
     */
    @Synchronized
    fun save(value: T) {
        val tmp = File(file.parentFile, file.name + ".tmp")
        tmp.writeText(AppJson.encodeToString(serializer, value))
        if (!tmp.renameTo(file)) {
            file.delete(); tmp.renameTo(file)
        }
    }
}
