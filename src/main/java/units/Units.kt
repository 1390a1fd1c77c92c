/*
 * Each encoder scales, rounds to a whole number and scales back; Kotlin's round sends halves to
 * even, so altitude 0.25 becomes 0.2.
 */
package units

import kotlin.math.round

/** Rounds stored measures to the precision worth keeping: 1e-5 degree, 0.1 metre. */
object Units {
    fun encodeLatitude(value: Double): Double = round(value * 1e5) / 1e5

    fun encodeLongitude(value: Double): Double = round(value * 1e5) / 1e5

    fun encodeAltitude(value: Double): Double = round(value * 10) / 10

    fun encodeAltitude(value: Float): Double = encodeAltitude(value.toDouble())
}
