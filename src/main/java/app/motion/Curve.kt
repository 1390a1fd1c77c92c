/*
 * Looks up floats by key and throws IllegalArgumentException for a missing key.
 */
package app.motion

/** Values by key, such as a step length per leg. */
class Curve(private val values: Map<Any, Float>) {
    fun value(key: Any): Float = values[key] ?: throw IllegalArgumentException("No value for $key")
}
