/*
 * Wraps an integer hint that hintValue returns unchanged.
 */
package memory

/** A hint on how a texture's memory is used, passed on to the atlas as its value. */
class MemoryHint(private val value: Int) {
    fun hintValue(): Int = value
}
