/*
 * An immutable description of one bolt; toString prints all four fields.
 */
package sky

/**
 * A lightning bolt: [index] of its texture (-1 = any), the sky [column] it strikes (0 = middle,
 * -1 and 1 the sides) and an added [scale].
 */
class Bolt(val id: String, val index: Int, val column: Int, val scale: Float) {
    override fun toString(): String = "Bolt(id=$id, index=$index, column=$column, scale=$scale)"
}
