/*
 * Watches one container at a time: a press arms, a drag disarms, and a release taps only when
 * still armed, then disarms. add first removes any previous target.
 */
package interaction

import rs.core.event.EventListener
import rs.lib.mp.pixi.DisplayObjectContainer
import rs.lib.mp.pixi.PointerEvent

/** Tells a tap (a press then a release, without a drag) on a container. */
class TapInteraction {
    private var target: DisplayObjectContainer? = null
    private var callback: Callback? = null
    private var pressed = false
    /**
     * One listener instance, so removeListener finds the one that was added.
     */
    private val listener = EventListener<PointerEvent> { e -> onMotion(e) }

    fun add(container: DisplayObjectContainer, callback: Callback) {
        remove()
        target = container
        this.callback = callback
        container.onMotion.addListener(listener)
    }

    fun remove() {
        target?.onMotion?.removeListener(listener)
        target = null
        callback = null
        pressed = false
    }

    private fun onMotion(e: PointerEvent) {
        // Branch order matters: a release that also reports a drag disarms without tapping.
        when {
            e.isPress -> pressed = true
            e.isDraggedX || e.isDraggedY -> pressed = false
            e.isRelease -> {
                if (pressed) callback?.onTap(e)
                pressed = false
            }
        }
    }

    fun interface Callback {
        fun onTap(e: PointerEvent)
    }
}
