package math

/** Where a press started, in stage coordinates. */
class PressPoint(x: Float, y: Float) {
    private val coords = floatArrayOf(x, y)

    fun getCoords(): FloatArray = coords
}
