package com.velmera.attendance.sync

import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.longOrNull

/**
 * Missing, null or non-primitive values read as an empty string, 0 or false instead of throwing.
 */
internal fun JsonObject.str(k: String) = (this[k] as? JsonPrimitive)?.contentOrNull ?: ""
internal fun JsonObject.long(k: String) = (this[k] as? JsonPrimitive)?.longOrNull ?: 0L
internal fun JsonObject.bool(k: String) =
    (this[k] as? JsonPrimitive)?.booleanOrNull ?: false
