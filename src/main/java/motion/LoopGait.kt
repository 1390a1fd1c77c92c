/*
 * Adds loop settings to Gait. All can be read publicly but changed only through the setters, and
 * speeds and cycle lengths start as fresh ValueSets that are replaced whole rather than edited.
 */
package motion

import spine.actor.ValueSet

/**
 * A gait whose clip loops: per variant a speed and a cycle length, an acceleration (units/s²,
 * NaN: at once) and whether the walk track loops.
 */
open class LoopGait(name: String) : Gait(name) {
    var isLooping = true
        private set
    var speeds = ValueSet()
        private set
    var cycleLengths = ValueSet()
        private set
    var acceleration = Float.NaN
        private set

    fun setLooping(value: Boolean) {
        isLooping = value
    }

    fun setSpeeds(value: ValueSet) {
        speeds = value
    }

    fun setCycleLengths(value: ValueSet) {
        cycleLengths = value
    }

    fun setAcceleration(value: Float) {
        acceleration = value
    }
}
