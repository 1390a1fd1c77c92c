/*
 * Tests points against a rectangle given by its origin and size.
 */
package app.math

/** An x, y, width, height rectangle. */
class Rectangle(var x: Float, var y: Float, var width: Float, var height: Float) {
    /**
     * The test is half-open: with x 0 and width 10, px 0 is inside and px 10 is not.
     */
    fun contains(px: Float, py: Float): Boolean = px >= x && py >= y && px < x + width && py < y + height

    override fun toString(): String = "Rectangle($x, $y, $width, $height)"
}
