/*
 * Holds a mutable rectangle as four edges that setRect overwrites in place, while scaling builds
 * new rectangles.
 */
package app.math

/** A rectangle by its edges; scaled and unscaled return new rectangles. */
open class Rect(open var left: Float, open var top: Float, open var right: Float, open var bottom: Float) {
    constructor() : this(0f, 0f, 0f, 0f)

    fun setRect(r: Rect) {
        left = r.left
        top = r.top
        right = r.right
        bottom = r.bottom
    }

    /**
     * Every edge is multiplied, so Rect(0, 0, 10, 20).scaled(2f) gives Rect(0, 0, 20, 40), and
     * unscaled(2f) halves each edge instead.
     */
    fun scaled(k: Float): Rect = Rect(left * k, top * k, right * k, bottom * k)

    fun unscaled(k: Float): Rect = scaled(1f / k)

    override fun toString(): String = "Rect($left, $top, $right, $bottom)"
}
