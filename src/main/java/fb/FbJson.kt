/*
 * Lenient readers: a missing key or a value of another JSON kind gives null or an empty list, so
 * callers pick their defaults.
 */
package fb

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.floatOrNull

/**
 * The fb structure format: a .bin file is UTF-8 JSON text. Helpers to read its fields.
 */
internal object FbJson {
    fun string(o: JsonObject, key: String): String? = (o[key] as? JsonPrimitive)?.content

    fun float(o: JsonObject, key: String): Float? = (o[key] as? JsonPrimitive)?.floatOrNull

    /**
     * An array holding a non-object makes the cast throw ClassCastException.
     */
    fun objects(o: JsonObject, key: String): List<JsonObject> =
        (o[key] as? JsonArray)?.map { it as JsonObject } ?: emptyList()

    /**
     * Strict: any non-object throws IllegalArgumentException.
     */
    fun obj(e: JsonElement): JsonObject = e as? JsonObject ?: throw IllegalArgumentException("fb: an object expected")
}
