/*
 * Carries a landscape id to and from JSON: serialize() writes {"landscapeId": id} as text, and
 * fromJsonElement reads it back, throwing IllegalStateException when the key is missing or is not
 * a string.
 */
package landscape

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import rs.core.json.JsonUtils

/** A landscape as a view item: its id, kept as JSON text by serialize(). */
data class LandscapeViewItem(val landscapeId: String) {
    fun serialize(): String = JsonUtils.stringify(JsonObject(mapOf("landscapeId" to JsonPrimitive(landscapeId))))

    companion object {
        fun fromJsonElement(json: JsonElement): LandscapeViewItem =
            LandscapeViewItem(checkNotNull(JsonUtils.getString(json, "landscapeId")) { "landscapeId missing" })
    }
}
