/*
 * Base of sky objects: each takes the sky's size as its own and hands layout to doLayout through a
 * deferred action that invalidateLayout triggers.
 */
package sky

import rs.core.thread.DeferredAction
import rs.lib.mp.pixi.DisplayObjectContainer

/** A sky box object: the sky's size is its size; invalidateLayout() lays it out at the next frame. */
abstract class SkyObject(val sky: Sky) : DisplayObjectContainer() {
    private val layout = DeferredAction({ doLayout() }, "SkyObject.layout")

    /**
     * The sky's shared container, where the sibling objects live, not this object itself.
     */
    val container: DisplayObjectContainer
        get() = sky.container

    override fun getWidth(): Float = sky.width

    override fun getHeight(): Float = sky.height

    fun invalidateLayout() = layout.invalidate()

    /** Called as the sky model starts or stops reaching this object. */
    open fun setListening(isListening: Boolean) {}

    protected open fun doLayout() {}
}
