/*
 * A Node whose settings are stored here. NodeScript reads offsetRange to widen the walk target,
 * and reads facing, mirroring and prone to shape the arrival. Priority, width and variants are
 * only stored, each with its own setter.
 */
package scripting

import creature.Node
import spots.Spot

/**
 * Something to do at a bench spot: its x is drawn from [setOffsetRange] around the spot; the
 * actor faces [setFacing] there, or either way when mirrored, and lies down when prone.
 */
abstract class BenchActivity(spot: Spot.Type) : Node(Float.NaN, spot) {
    private var facingValue = 0
    /**
     * Overrides Node's facing with the value set here; it is 0 until set.
     */
    override val facing: Int
        get() = facingValue
    var priority = 0
        private set
    var width = 0f
        private set
    /**
     * Two values, low then high, of x offset from the spot. The default [0, 0] means the exact
     * spot.
     */
    var offsetRange = arrayOf(0f, 0f)
        private set
    var variants = emptyArray<Node.Variant>()
        private set
    var isProne = false
        private set
    var isMirrored = false
        private set

    fun setPriority(value: Int) {
        priority = value
    }

    fun setWidth(value: Float) {
        width = value
    }

    fun setOffsetRange(value: Array<Float>) {
        offsetRange = value
    }

    fun setFacing(value: Int) {
        facingValue = value
    }

    fun setVariants(value: Array<Node.Variant>) {
        variants = value
    }

    fun setProne(value: Boolean) {
        isProne = value
    }

    fun setMirrored(value: Boolean) {
        isMirrored = value
    }

    /**
     * Each concrete activity must say whether it can be used now.
     */
    abstract override fun isAvailable(): Boolean
}
