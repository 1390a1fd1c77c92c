/*
 * Re-biases the float exponent from 127 to 15 and rounds 23 mantissa bits to 10, half up; e.g.
 * 1.0f gives 0x3c00. A rounding carry rolls into the exponent.
 */
package encoding

/** Packs vertex values into IEEE 754 half floats (16 bits). */
object VertexEncoder {
    fun encode(value: Float): Short {
        val bits = java.lang.Float.floatToIntBits(value)
        val sign = (bits ushr 16) and 0x8000
        val exp = (bits ushr 23) and 0xff
        val mantissa = bits and 0x7fffff
        if (exp == 0xff) return (sign or 0x7c00 or (if (mantissa != 0) 0x200 else 0)).toShort()
        val e = exp - 127 + 15
        if (e >= 0x1f) return (sign or 0x7c00).toShort()
        if (e <= 0) {
            // Too small even for a subnormal: signed zero.
            if (e < -10) return sign.toShort()
            val m = (mantissa or 0x800000) shr (1 - e)
            return (sign or ((m + 0x1000) shr 13)).toShort()
        }
        return (sign or ((e shl 10) + ((mantissa + 0x1000) shr 13))).toShort()
    }
}
