/*
 * Holds the settings of a place where an activity runs, each set through its own setter. A
 * subclass supplies the script that runs there; the base class has none.
 */
package app.activity

import app.scripting.Script

/** Where and how an activity runs: its location, duration (-1 open), actor limit and exclusivity. */
open class Node {
    /**
     * Stays -1 until setLocationId is called.
     */
    private var location = -1
    private var duration = -1f
    /**
     * One actor unless setMaxActors changes it; exclusive starts off and enabled starts on.
     */
    private var maxActors = 1
    private var exclusive = false
    private var enabled = true
    private var direction = 0f
    private var layer = 0

    fun setLocationId(value: Int) {
        location = value
    }

    fun getLocationId(): Int = location

    fun setDuration(value: Float) {
        duration = value
    }

    fun setMaxActors(value: Int) {
        maxActors = value
    }

    fun setExclusive(value: Boolean) {
        exclusive = value
    }

    fun setEnabled(value: Boolean) {
        enabled = value
    }

    fun setDirection(value: Float) {
        direction = value
    }

    fun setLayer(value: Int) {
        layer = value
    }

    /** The script that runs at the node. */
    open fun getHost(): Script? = null

    override fun toString(): String =
        "Node(location=$location, duration=$duration, maxActors=$maxActors, exclusive=$exclusive, enabled=$enabled, direction=$direction, layer=$layer)"
}
