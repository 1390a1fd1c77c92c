/*
 * Serializes a landscape view item, together with an optional comment hex string and domain, to
 * and from a flat JSON object. The item is stored as a JSON string nested under landscapeViewItem,
 * so fromJson parses it a second time. A missing landscapeViewItem key is parsed as an empty
 * string.
 */
package app.viewitem

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import landscape.LandscapeViewItem
import rs.core.json.JsonUtils as JsonUtil

class ViewItemPayload(val commentHex: String?, val landscapeViewItem: LandscapeViewItem, val domain: String?) {
    companion object {
        fun fromJsonString(jsonString: String): ViewItemPayload {
            return fromJson(JsonUtil.parse(jsonString))
        }

        fun fromJson(json: JsonElement): ViewItemPayload {
            val landscapeViewItem = JsonUtil.getString(json, "landscapeViewItem").let { JsonUtil.parse(it ?: "") }.let { LandscapeViewItem.fromJsonElement(it) }
            val comment = JsonUtil.getString(json, "commentHex")
            val domain = JsonUtil.getString(json, "domain")
            return ViewItemPayload(comment, landscapeViewItem, domain)
        }
    }

    fun toJsonString(): String {
        val json = JsonObject(mutableMapOf<String, JsonElement>().also {
            JsonUtil.put(it, "landscapeViewItem", landscapeViewItem.serialize())
            JsonUtil.put(it, "commentHex", commentHex)
            JsonUtil.put(it, "domain", domain)
        })
        return JsonUtil.stringify(json)
    }
}
