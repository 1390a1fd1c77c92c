/*
 * Fixed list of floats indexed by variant number.
 */
package spine.actor

/** One value per clip variant. */
class ValueSet(vararg values: Float) {
    /**
     * A copy, so an array passed from Java and changed later does not change the set.
     */
    private val values = values.copyOf()

    val size: Int
        get() = values.size

    /**
     * Valid variants are 0 until size; any other index throws ArrayIndexOutOfBoundsException.
     */
    operator fun get(variant: Int): Float = values[variant]
}
