/*
 * Provides 2-D vector arithmetic over a two-float array. Arithmetic and operators always allocate
 * new vectors, while the array accessors expose the live backing array, so writes through them
 * change the vector in place.
 */
package app.math

import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

/** A 2-D vector over a mutable backing array; the operations return new vectors. */
class Vector2(@JvmField val values: FloatArray) {
    constructor() : this(0f, 0f)
    constructor(v: Float) : this(v, v)
    constructor(x: Float, y: Float) : this(floatArrayOf(x, y))
    /**
     * Copies the other vector's array, so the two vectors don't share storage.
     */
    constructor(other: Vector2) : this(other.values.copyOf())

    fun copy(): Vector2 = Vector2(this)

    /**
     * coords, values and data all return the backing array itself, not a copy.
     */
    fun coords(): FloatArray = values

    fun values(): FloatArray = values

    val data: FloatArray
        get() = values

    fun length(): Float = sqrt(values[0] * values[0] + values[1] * values[1])

    fun add(v: Vector2): Vector2 = Vector2(values[0] + v.values[0], values[1] + v.values[1])

    fun sub(v: Vector2): Vector2 = Vector2(values[0] - v.values[0], values[1] - v.values[1])

    fun scaled(k: Float): Vector2 = Vector2(values[0] * k, values[1] * k)

    fun multiply(k: Float): Vector2 = scaled(k)

    fun negated(): Vector2 = scaled(-1f)

    fun normalized(): Vector2 {
        val l = length()
        // A zero-length vector normalizes to (0, 0) instead of dividing by zero.
        return if (l == 0f) Vector2() else scaled(1f / l)
    }

    /** Rotated by [angle] radians. */
    fun rotate(angle: Float): Vector2 {
        val c = cos(angle)
        val s = sin(angle)
        // Turns counter-clockwise in a y-up frame: (1, 0) rotated by π/2 gives about (0, 1).
        return Vector2(values[0] * c - values[1] * s, values[0] * s + values[1] * c)
    }

    operator fun plus(v: Vector2) = add(v)

    operator fun minus(v: Vector2) = sub(v)

    operator fun times(k: Float) = scaled(k)

    operator fun div(k: Float) = scaled(1f / k)

    /**
     * Equality and hash follow the current contents, so both change when the array is written.
     */
    override fun equals(other: Any?): Boolean = other is Vector2 && values.contentEquals(other.values)

    override fun hashCode(): Int = values.contentHashCode()

    override fun toString(): String = "[${values[0]}, ${values[1]}]"

    companion object {
        /** The unit vector at [angle] radians. */
        @JvmStatic
        fun fromAngle(angle: Float): Vector2 = Vector2(cos(angle), sin(angle))
    }
}
