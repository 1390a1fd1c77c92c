/*
 * Holds a 3-D vector over a three-float array, exposing the live array and computing its Euclidean
 * length.
 */
package app.math

class Vector3(@JvmField val values: FloatArray) {
    constructor(x: Float, y: Float, z: Float) : this(floatArrayOf(x, y, z))

    fun values(): FloatArray = values

    fun length(): Float = kotlin.math.sqrt(values[0] * values[0] + values[1] * values[1] + values[2] * values[2])

    override fun toString(): String = "[${values[0]}, ${values[1]}, ${values[2]}]"
}
