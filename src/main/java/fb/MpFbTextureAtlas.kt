/*
 * Regions and properties are wrapped once at construction; without properties, getProperty returns
 * null for every name.
 */
package fb

import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

/** An atlas structure: {"regions": [region...], "properties": {name: value}}. */
class MpFbTextureAtlas(json: JsonObject) {
    private val regions = FbJson.objects(json, "regions").map { MpFbRegion(it) }
    /**
     * A non-primitive property value fails the cast and so the construction.
     */
    private val properties = (json["properties"] as? JsonObject)?.mapValues { (k, v) ->
        MpFbProperty(k, (v as JsonPrimitive).content)
    } ?: emptyMap()

    fun getRegions(): List<MpFbRegion> = regions

    fun getProperty(name: String): MpFbProperty? = properties[name]
}
