/*
 * Returns a new map of the fixed bench offsets on every call.
 */
package people.metrics

import people.Human

object HumanMetrics {
    /** Where on the bench each human sits, from the bench spot. */
    fun benchOffsets(): Map<Human, Float> = mapOf(Human.GRANDPA to -40f, Human.GRANDMA to 40f)
}
