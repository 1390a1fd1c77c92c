/*
 * Base for spots on a level: settings start open (layer 0, the whole x axis, no actions, no flags)
 * and change through the setters, while availability follows isEnabled, which subclasses may
 * override.
 */
package walk

import spots.Spot
import script.Target

/**
 * A spot on a level: an x within an x range, drawn on a layer, with the poses allowed there;
 * a fixed spot is walked to exactly, an exclusive one takes one creature, a single-use one is
 * used once. Available while [isEnabled].
 */
abstract class LevelTarget(levelId: Spot.Type) : Target(levelId) {
    private var layer = 0
    private var xRange = arrayOf(Float.NEGATIVE_INFINITY, Float.POSITIVE_INFINITY)
    private var actions = emptyArray<Target.Action>()
    private var fixedPosition = false
    private var exclusive = false
    private var singleUse = false

    open val isEnabled: Boolean
        get() = true

    /**
     * Callers asking for availability get isEnabled, so overriding isEnabled is enough.
     */
    override fun isAvailable(): Boolean = isEnabled

    fun setLayer(value: Int) {
        layer = value
    }

    /**
     * Keeps the caller's array itself, so later writes to that array change this range.
     */
    fun setXRange(value: Array<Float>) {
        xRange = value
    }

    fun setActions(value: Array<Target.Action>) {
        actions = value
    }

    fun setFixedPosition(value: Boolean) {
        fixedPosition = value
    }

    fun setExclusive(value: Boolean) {
        exclusive = value
    }

    fun setSingleUse(value: Boolean) {
        singleUse = value
    }
}
