package yo.lib.mp.gl.landscape.actor

import app.math.Vector2
import context.LandscapeContext
import landscape.Landscape
import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.pixi.DisplayObjectContainer
import yo.lib.mp.gl.landscape.core.LandscapeView

/**
 * An actor of a landscape view: a display object ([content]) placed in the world by x (across)
 * and z (depth), facing [direction] (1 = left, 2 = right).
 */
open class LandscapeActor(val landscapeView: LandscapeView, val content: DisplayObject) {
    val landscape: Landscape
        get() = landscapeView.landscape
    val context: LandscapeContext
        get() = landscapeView.context
    var name: String? = null
    open var worldX = 0f
    open var worldZ = 0f
    open var direction = 2
    open var isVisible: Boolean
        get() = content.isVisible
        set(value) {
            content.isVisible = value
        }
    val parent: DisplayObjectContainer?
        get() = content.parent
    var isDisposed = false
        private set

    fun setWorldPositionXZ(p: Vector2) {
        worldX = p.values[0]
        worldZ = p.values[1]
    }

    fun removeFromParent() {
        val p = content.parent ?: return
        p.removeChild(content)
        doRemoved()
    }

    /** Called once the actor's content has been added to the view. */
    open fun doAdded() {}

    open fun doRemoved() {}

    open fun dispose() {
        if (isDisposed) return
        removeFromParent()
        content.dispose()
        isDisposed = true
    }
}
