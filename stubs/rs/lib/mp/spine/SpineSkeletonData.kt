// Stand-in for the native Spine runtime wrapper: the skeleton data (bones, slots, skins,
// animations) read from a placeholder skeleton file; SpineObjectLoadTask tells its format.
package rs.lib.mp.spine

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.float
import kotlinx.serialization.json.floatOrNull
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlin.math.roundToInt

/** One skeleton file, shared by the objects that load it; also the state data that takes events. */
class SpineSkeletonData(
    val bones: Map<String, FloatArray>,
    /** Slots in draw order, with their setup attachment (null = none). */
    val slots: LinkedHashMap<String, String?>,
    val skins: Map<String, SpineSkin>,
    val animations: Map<String, Animation>,
    /** Setup-pose bounds: left, top, right, bottom. */
    val bounds: FloatArray,
) {
    class Event(val name: String, val time: Float)

    class Animation(val name: String, val duration: Float, val frameCount: Int, val bounds: FloatArray?) {
        /** Sorted by time. */
        val events = ArrayList<Event>()

        fun addEvent(event: Event) {
            events.add(event)
            events.sortBy { it.time }
        }
    }

    /** Adds an event at [frame] of [animation] (frames at frameCount / duration per second). */
    fun addEvent(animation: String, frame: Int, name: String) {
        val a = requireNotNull(animations[animation]) { "animation not found: $animation" }
        a.addEvent(Event(name, if (a.frameCount == 0) 0f else frame * a.duration / a.frameCount))
    }

    companion object {
        @JvmField
        val EMPTY = SpineSkeletonData(emptyMap(), LinkedHashMap(), emptyMap(), emptyMap(), FloatArray(4))

        private const val FPS = 30f

        fun parse(text: String): SpineSkeletonData {
            val root = Json.parseToJsonElement(text).jsonObject
            val bones = root["bones"]?.jsonObject.orEmpty().mapValues { (_, v) -> floats(v.jsonArray.map { it.jsonPrimitive.float }) }
            val slots = LinkedHashMap<String, String?>()
            root["slots"]?.jsonObject?.forEach { (k, v) -> slots[k] = (v as? JsonPrimitive)?.takeIf { it.isString }?.content }
            val skins = root["skins"]?.jsonObject.orEmpty().mapValues { (name, v) ->
                SpineSkin(name, v.jsonObject.mapValues { it.value.jsonPrimitive.content })
            }
            val animations = LinkedHashMap<String, Animation>()
            root["animations"]?.jsonObject?.forEach { (name, v) ->
                // A plain number is the duration; an object gives duration, frames, events, bounds.
                val o = v as? JsonObject ?: JsonObject(mapOf("duration" to v))
                val duration = o.getValue("duration").jsonPrimitive.float
                val frames = o["frames"]?.jsonPrimitive?.int ?: (duration * FPS).roundToInt()
                val a = Animation(name, duration, frames, o["bounds"]?.let { b -> floats(b.jsonArray.map { it.jsonPrimitive.float }) })
                o["events"]?.jsonObject?.forEach { (event, times) ->
                    for (t in times.jsonArray) a.addEvent(Event(event, t.jsonPrimitive.floatOrNull ?: 0f))
                }
                animations[name] = a
            }
            val bounds = root["bounds"]?.let { b -> floats(b.jsonArray.map { it.jsonPrimitive.float }) } ?: FloatArray(4)
            return SpineSkeletonData(bones, slots, skins, animations, bounds)
        }

        private fun floats(list: List<Float>) = list.toFloatArray()
    }
}
