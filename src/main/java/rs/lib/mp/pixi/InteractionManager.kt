/*
 * Routes pointer events from the stage to display objects. handleEvent finds the interactive
 * object under the pointer, makes it pressedDob on an event of type 0 or 5, and sends every later
 * event to that object until a release clears it. dispatchMotion first hands each event to
 * motionDispatcher, then bubbles it up the parent chain through interactive objects. It also marks
 * the event as dragged on an axis once the pointer leaves the press point by more than the touch
 * slop. While scrollLockedProperty is true, a discardable event does not drop the press.
 */
package rs.lib.mp.pixi

import common.Gesture
import math.PressPoint
import rs.core.event.EventDispatcher
import rs.core.event.MotionDispatcher
import rs.core.event.Property
import rs.core.p
import kotlin.math.abs

class InteractionManager(private val stage: Stage) {
    /**
     * Holds the object that receives the events of a press until release. It falls back to the
     * stage when the event is discarded or when the object has left the stage, and is null between
     * presses.
     */
    var pressedDob: DisplayObject? = null
        private set

    /**
     * Position of the last press, used as the origin for drag detection; null when no press is
     * active or after a discard.
     */
    private var pressPoint: PressPoint? = null
    private var draggedX = false
    private var draggedY = false

    val motionDispatcher: MotionDispatcher = MotionDispatcher()
    private val onPointerDown = EventDispatcher()
    val scrollLockedProperty = Property(false)

    init {
        this.scrollLockedProperty.setName("isScrollLocked")
        this.scrollLockedProperty.setTrackChanges(true)
        this.scrollLockedProperty.onChange { value ->
            logScrollLocked(value)
        }
    }

    private fun logScrollLocked(value: Boolean) {
        p("isScrollLocked=" + value)
    }

    /**
     * Searches in this order: objects the node draws itself, then children from topmost to bottom,
     * then the node itself, and returns the first hit. A hidden or disabled node, or one with
     * alpha near zero, hides its whole subtree. A non-interactive node can only be hit by itself
     * when an interactive ancestor other than the stage exists and it is a TextureImage.
     */
    private fun hitTestRecursive(
        dob: DisplayObject,
        x: Float,
        y: Float,
        insideInteractiveParent: Boolean
    ): DisplayObject? {
        if (!dob.isVisible || !dob.isEnabled || dob.alpha < 0.00000001f) {
            return null
        }

        for (sub in dob.dobsDrawnByMyself) {
            if (sub.wantHitTest()) {
                if (sub.globalHitTest(x, y)) {
                    return sub
                }
            }
        }

        if (dob is DisplayObjectContainer) {
            // A container with a clip rect only searches its children when the point falls inside
            // its own bounds, so clipped-out children cannot be hit.
            if (dob.clipRect == null || dob.globalHitTest(x, y)) {
                // Children are walked from the last index down, so the one drawn on top wins when
                // several overlap.
                for (i in dob.children.size - 1 downTo 0) {
                    val c = dob.getChildAt(i)
                    val hit =
                        hitTestRecursive(c, x, y, (dob.isInteractive && dob != stage) || insideInteractiveParent)
                    if (hit != null) {
                        return hit
                    }
                }
            }
        }

        if (!dob.isInteractive) {
            if (!insideInteractiveParent) {
                return null
            } else if (dob !is TextureImage) {
                return null
            }
        }
        if (dob.wantHitTest()) {
            if (dob.globalHitTest(x, y)) {
                return dob
            }
        }

        return null
    }

    private fun dispatchMotion(target: DisplayObject?, event: PointerEvent) {
        // A press sets a new origin and clears both drag flags, so drag state never carries over
        // from the previous gesture.
        if (event.isPress()) {
            pressPoint = PressPoint(event.getX(), event.getY())
            event.setPressPoint(pressPoint!!)
            draggedX = false
            draggedY = false
        } else if (pressPoint != null) {
            val dx = event.getX() - pressPoint!!.getCoords()[0]
            val dy = event.getY() - pressPoint!!.getCoords()[1]
            run {
                // The flags stay set once crossed: with a slop of 8, moving to dx=10 and then back
                // to dx=2 still reports draggedX true until the next press.
                if (abs(dx) > Gesture.touchSlop()) {
                    draggedX = true
                }
                event.setDraggedX(draggedX)
            }
            run {
                if (abs(dy) > Gesture.touchSlop()) {
                    draggedY = true
                }
                event.setDraggedY(draggedY)
            }
        }

        event.target = target
        motionDispatcher.dispatch(event)

        var dob = target
        // Each interactive handler starts with keepPropagating false and must set it to true for
        // the event to reach the next interactive ancestor; non-interactive objects are skipped
        // without being called.
        while (dob != null) {
            if (dob.isInteractive) {
                event.keepPropagating = false
                event.target = dob
                dob.setHit(dob.globalHitTest(event.getX(), event.getY()))
                dob.motion(event)
                if (!event.keepPropagating) break
            }

            dob = dob.parent
        }

        // A discardable event hands the press over to the stage and drops the drag origin, unless
        // scrolling is locked.
        if (event.isDiscardable() && !scrollLockedProperty.value) {
            p("InteractionManager, pressedDob discarded")
            pressedDob = stage
            pressPoint = null
        }

        if (event.isRelease()) {
            pressPoint = null
            pressedDob = null
        }
    }

    private fun findInteractiveAt(x: Float, y: Float): DisplayObject {
        // Nearest interactive object at (x, y), or the stage if there is none.
        var dob: DisplayObject? = hitTest(x, y)
        while (dob != null && !dob.isInteractive) dob = dob.parent
        return dob ?: stage
    }

    fun hitTest(x: Float, y: Float): DisplayObject? {
        return hitTestRecursive(stage, x, y, false)
    }

    fun handleEvent(rsEvent: PointerEvent, time: Long) {
        val type = rsEvent.getType()
        val target = findInteractiveAt(rsEvent.getX(), rsEvent.getY())
        // For events other than types 0 and 5, a held press takes every event, whatever lies under
        // the pointer.
        if (!(type == 0 || type == 5)) {
            val pressedDisplayObject = pressedDob
            if (pressedDisplayObject != null && !pressedDisplayObject.isOnStage()) {
                pressedDob = stage
            }
            if (pressedDob != null) {
                rsEvent.target = pressedDob
                dispatchMotion(pressedDob, rsEvent)
                return
            }
        }
        if (type == 0 || type == 5) {
            // A new event of type 0 or 5 replaces the held target only when none is held or the
            // click count is 1, so a later click in a sequence keeps the first target.
            if (pressedDob == null || rsEvent.getClickCount() == 1) {
                pressedDob = target
                target.setHit(true)
            }
        }

        // With nothing held, an event is only dispatched when the pointer is over no interactive
        // object (target is the stage). Pointer moves over interactive objects without a press
        // reach only onPointerDown listeners, and only when they are presses.
        if (pressedDob != null || target == stage) {
            var dob = pressedDob
            if (dob == null) {
                dob = target
            }
            dispatchMotion(dob, rsEvent)
        }
        if (rsEvent.isPress()) onPointerDown.dispatch(rsEvent)
    }

    /** Presses, after they reached their target. */
    fun getOnPointerDown(): EventDispatcher = onPointerDown
}
