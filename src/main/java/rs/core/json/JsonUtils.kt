/*
 * Reads and writes JSON through kotlinx trees. Every reader goes through primitive(), which yields
 * null unless the element is an object and the key holds a primitive, so a wrong shape falls back
 * to the default instead of throwing. The top-level functions and extensions forward to these
 * helpers with narrower map types.
 */
package rs.core.json

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.floatOrNull

/**
 * JSON helpers over kotlinx.serialization trees. A missing key, a null object or a value of
 * another type reads as the default (null for strings, NaN for numbers); null values are not
 * written.
 */
object JsonUtils {
    fun parse(text: String): JsonElement = Json.parseToJsonElement(text)

    fun stringify(json: JsonElement): String = json.toString()

    private fun primitive(json: JsonElement?, key: String): JsonPrimitive? =
        (json as? JsonObject)?.get(key) as? JsonPrimitive

    fun getString(json: JsonElement?, key: String): String? =
        primitive(json, key)?.takeIf { it.isString }?.content

    fun getBoolean(json: JsonElement?, key: String, default: Boolean): Boolean =
        primitive(json, key)?.booleanOrNull ?: default

    fun getDouble(json: JsonElement?, key: String): Double =
        primitive(json, key)?.doubleOrNull ?: Double.NaN

    fun getFloat(json: JsonElement?, key: String): Float =
        primitive(json, key)?.floatOrNull ?: Float.NaN

    fun put(map: MutableMap<String, in JsonElement>, key: String, value: String?) {
        if (value != null) map[key] = JsonPrimitive(value)
    }

    fun put(map: MutableMap<String, in JsonElement>, key: String, value: Number?) {
        if (value != null) map[key] = JsonPrimitive(value)
    }

    /** Writes the value only when it differs from the default. */
    fun putBoolean(map: MutableMap<String, in JsonElement>, key: String, value: Boolean, default: Boolean) {
        // With default false, true is written and false is left out, so a reader must pass the
        // same default to get the value back.
        if (value != default) map[key] = JsonPrimitive(value)
    }
}

fun getFloat(json: JsonObject, key: String): Float = JsonUtils.getFloat(json, key)

fun getString(json: JsonObject, key: String): String? = JsonUtils.getString(json, key)

/**
 * The value is a non-null Float, so this always writes.
 */
fun setFloat(map: MutableMap<String, JsonElement>, key: String, value: Float) = JsonUtils.put(map, key, value)

fun setString(map: MutableMap<String, JsonElement>, key: String, value: String) = JsonUtils.put(map, key, value)

fun JsonObject?.readBoolean(key: String, default: Boolean): Boolean = JsonUtils.getBoolean(this, key, default)

/**
 * A missing or non-numeric value gives default, because NaN marks an absent value here.
 */
fun JsonObject?.readFloat(key: String, default: Float): Float =
    JsonUtils.getFloat(this, key).takeUnless { it.isNaN() } ?: default

fun MutableMap<String, JsonElement?>.writeBoolean(key: String, value: Boolean, default: Boolean) =
    JsonUtils.putBoolean(this, key, value, default)

fun MutableMap<String, JsonElement?>.writeFloat(key: String, value: Float) = JsonUtils.put(this, key, value)

fun MutableMap<String, JsonElement?>.putBoolean(key: String, value: Boolean) {
    // Unlike writeBoolean, this always writes the value.
    this[key] = JsonPrimitive(value)
}
