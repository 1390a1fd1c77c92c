/*
 * Wraps one JSON node: children and regions are wrapped once, recursively, when the node is made,
 * while the scalar getters read the JSON on every call and return null for a missing or
 * non-primitive value.
 */
package fb

import kotlinx.serialization.json.JsonObject

/**
 * A display-object node: name, type ("image", "movieClip", else a container), keyed, x, y,
 * pivotX, pivotY, alpha, rotation, a region or a list of regions, and children.
 */
class MpFbDisplayObject(private val json: JsonObject) {
    /**
     * The whole subtree is built here; a non-object entry in children throws.
     */
    private val children = FbJson.objects(json, "children").map { MpFbDisplayObject(it) }
    private val regions = FbJson.objects(json, "regions").map { MpFbRegion(it) }

    fun getName(): String? = FbJson.string(json, "name")

    fun getType(): String? = FbJson.string(json, "type")

    fun getKeyed(): String? = FbJson.string(json, "keyed")

    fun getX(): Float? = FbJson.float(json, "x")

    fun getY(): Float? = FbJson.float(json, "y")

    fun getPivotX(): Float? = FbJson.float(json, "pivotX")

    fun getPivotY(): Float? = FbJson.float(json, "pivotY")

    fun getAlpha(): Float? = FbJson.float(json, "alpha")

    fun getRotation(): Float? = FbJson.float(json, "rotation")

    /**
     * A new wrapper on each call; null if region is missing or not an object.
     */
    fun getRegion(): MpFbRegion? = (json["region"] as? JsonObject)?.let { MpFbRegion(it) }

    fun getRegionCount(): Int = regions.size

    fun getRegionAt(index: Int): MpFbRegion = regions[index]

    fun getChildCount(): Int = children.size

    fun getChildAt(index: Int): MpFbDisplayObject = children[index]
}
