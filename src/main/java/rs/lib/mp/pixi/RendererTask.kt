/*
 * Task group holding an optional sprite tree for a renderer; disposing the group disposes and
 * clears that tree.
 */
package rs.lib.mp.pixi

import rs.core.task.TaskGroup

abstract class RendererTask(protected var renderer: Renderer): TaskGroup() {
    @JvmField
    var resource: SpriteTree? = null
    var isEnabled = false

    fun requireResource(): SpriteTree {
        return checkNotNull(resource)
    }

    override fun doDispose() {
        resource?.dispose()
        resource = null
        super.doDispose()
    }
}
