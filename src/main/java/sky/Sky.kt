/*
 * Ties the sky's size, its objects and its lightning together: setSize stores the box and lays out
 * every SkyObject child again, add and remove pair attaching with listening, and a context
 * listener passes the weather's thunder to the lightning model.
 */
package sky

import landscape.Landscape
import rs.core.event.EventListener
import rs.lib.mp.pixi.DisplayObjectContainer

/**
 * The sky of a landscape: a box of [width] x [height] whose objects (clouds, lightning) are
 * children of [container]; an added object listens to the sky model until it is removed. Thunder
 * in the context's weather sets the lightning going on the landscape's timers.
 */
class Sky(val landscape: Landscape) {
    val model = SkyModel()
    val container = DisplayObjectContainer()
    var width = 0f
    var height = 0f

    init {
        val context = landscape.context
        // Runs on every context change, whatever changed, so the lightning always receives the
        // current thunder value.
        context.onChange.addListener(EventListener<Any?> { model.lightning.setThunder(context.model.weather.sky.thunder, landscape.threadController) })
    }

    fun setSize(width: Float, height: Float) {
        this.width = width
        this.height = height
        for (dob in container.children) (dob as? SkyObject)?.invalidateLayout()
    }

    fun add(obj: SkyObject) {
        container.addChild(obj)
        obj.setListening(true)
    }

    fun remove(obj: SkyObject) {
        // Stops listening before detaching, the reverse order of add, so an object listens only
        // while it is a child.
        obj.setListening(false)
        container.removeChild(obj)
    }
}
