/*
 * Reads fields on each getter call: a missing name reads as empty, and a missing or non-numeric
 * coordinate throws IllegalArgumentException then, not at construction.
 */
package fb

import kotlinx.serialization.json.JsonObject

/** A region: name, x, y, width, height in texture units. */
class MpFbRegion(private val json: JsonObject) {
    fun getName(): String = FbJson.string(json, "name") ?: ""

    fun getX(): Float = req("x")

    fun getY(): Float = req("y")

    fun getWidth(): Float = req("width")

    fun getHeight(): Float = req("height")

    private fun req(key: String): Float = FbJson.float(json, key) ?: throw IllegalArgumentException("fb region: $key missing")
}
