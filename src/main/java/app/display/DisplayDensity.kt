/*
 * A plain holder of a density step and its ratio, plus a global override.
 */
package app.display

/** A density step ([index] into DpiScales) and the ratio of the screen density to that step. */
class DisplayDensity(val index: Int, val ratio: Float) {
    companion object {
        /** Set in debug mode to force a density. */
        var debugDensity: DisplayDensity? = null
    }
}
