/*
 * Shows a pointed tooltip beside a screen button to guide the user and keeps track of it until it
 * is dismissed. show hides any guide already on the button and swaps the button's action for a
 * dismiss handler. It highlights the button, adds the tooltip to the screen, and listens to
 * layout, stage size, tooltip state and pointer-down events to reposition or close it. close
 * undoes these registrations, restores the default action and dispatches a GuideEvent. setText
 * must be called before show, because the label is read there.
 */
package app.guide

import app.phone.screen.BaseScreen
import app.phone.screen.ScreenButton
import app.math.Rectangle as Bounds
import math.PressPoint as Point
import i18n.Strings
import rs.core.event.Event
import rs.core.event.EventDispatcher
import rs.core.event.EventListener
import rs.lib.mp.pixi.PointerEvent
import rs.lib.mp.pixi.Stage
import rs.lib.mp.ui.Tooltip
import settings.Options

class TooltipGuide(private val button: ScreenButton, private val dismissCallback: (() -> Unit)?) {
    /**
     * Dispatched by close. The action is 2 when a press on the button closed the guide and 1 for
     * hide, which the state listener and tap listener also use.
     */
    class GuideEvent(val controller: TooltipGuide, val action: Int) : Event("buttonGuide")
    var events = EventDispatcher()
    private val actionListener = ActionListener()
    private val dismissListener = { onDismissRequested() }
    // 1: a tap elsewhere hides the guide, 2: it only hides the tooltip
    var closeAction: Int = 1
    private val layoutListener = LayoutListener()
    private val positionListener = PositionListener()
    /**
     * True while actionListener is on the stage's pointer-down list. Both close and the listener
     * itself remove it, so the flag keeps the removal from running twice.
     */
    private var stageListening = false
    private val stateListener = StateListener()
    private lateinit var labelText: String
    /**
     * Created in show; close, hide and every listener assume show has already run.
     */
    private lateinit var tooltip: Tooltip

    /**
     * During show this becomes the button's action, so a press runs the callback, or the default
     * action if there is none, and closes the guide.
     */
    private fun onDismissRequested() {
        if (this.dismissCallback != null) {
            this.dismissCallback!!.invoke()
        } else {
            this.button.defaultAction.invoke()
        }
        this.close(2)
    }

    /**
     * Maps the button's local origin to global coordinates and pairs it with the button's width
     * and height.
     */
    private fun computeBounds(): Bounds {
        val button = this.button
        val localPoint = Point()
        button.localToGlobal(localPoint, localPoint)
        var bounds = Bounds(
            localPoint.getCoords()[0], localPoint.getCoords()[1], button.width, button.height
        )
        // If the button lies fully off the left or top edge, x becomes -width or y -height.
        if (bounds.x + bounds.width < 0f) {
            // For example, x = -150 and width 100 sum to -50, so x is moved to -100, just past the
            // left edge.
            bounds.x = (0 - bounds.width)
        }
        if (bounds.y + bounds.height < 0f) {
            bounds.y = (0 - bounds.height)
        }
        return bounds
    }

    /**
     * The button's action and highlight are restored and listeners removed before the event is
     * dispatched, so event handlers see a button with no guide.
     */
    private fun close(action: Int) {
        this.button.action = this.button.defaultAction
        this.button.unhighlight()
        this.tooltip.dispose()
        if (this.stageListening) {
            this.getHostContainer().requireStage().requireInteractionManager().getOnPointerDown().remove(this.actionListener)
            this.stageListening = false
        }
        this.getHostContainer().getOnLayout().remove(this.layoutListener)
        this.getHostContainer().requireStage().sizeChanged.remove(this.positionListener)
        this.button.setGuide(null)
        this.events.dispatch(GuideEvent(this, action))
    }

    private fun getHostContainer(): BaseScreen {
        return this.button.getController().getContainer()
    }

    fun hide() {
        this.close(1)
    }

    fun setText(value: String) {
        this.labelText = value
    }

    /**
     * A guide already on this button is hidden first, which closes it with action 1 and dispatches
     * its own event.
     */
    fun show() {
        var button = this.button
        var current = button.getGuide()
        if (current != null) {
            current.hide()
        }
        button.setGuide(this)
        button.action = this.dismissListener
        button.highlight()
        var container = this.getHostContainer()
        container.getOnLayout().add(this.layoutListener)
        var screen = this.button.getController().getContainer()
        var stage = screen.requireStage()
        var scale = stage.renderer.context.device.config.getScale()
        var tooltip = Tooltip("pointed")
        tooltip.onStateChange.addListener(this.stateListener)
        // The 300 limit is scaled by the device scale, so it becomes 600 at scale 2.
        tooltip.setMaxWidth(300f * scale)
        tooltip.setText(Strings.translate(this.labelText))
        this.tooltip = tooltip
        screen.addChild(tooltip)
        var bounds = this.computeBounds()
        this.tooltip.setTargetBounds(bounds)
        // In portrait with compact UI the tooltip is only prepared, not shown; PositionListener
        // applies the same rule when the stage is resized.
        if (stage.isPortrait && Options.isCompactUi()) {
            this.tooltip.prepare()
        } else {
            this.tooltip.show()
        }
        // Pointer-down listening starts only after the tooltip exists, and close removes it only
        // while this flag is set.
        this.stageListening = true
        stage.requireInteractionManager().getOnPointerDown().add(this.actionListener)
        stage.sizeChanged.add(this.positionListener)
    }

    /**
     * On each stage resize the tooltip is hidden in portrait compact UI. Otherwise it is made
     * visible and pointed at the button's current bounds.
     */
    private inner class PositionListener() : EventListener<Any?> {
        override fun onEvent(value: Any?) {
            var stage = this@TooltipGuide.tooltip.requireStage()
            var shouldHide = stage.isPortrait && Options.isCompactUi()
            var tooltip = this@TooltipGuide.tooltip
            tooltip.setVisible(!shouldHide)
            if (!shouldHide) {
                var bounds = this@TooltipGuide.computeBounds()
                this@TooltipGuide.tooltip.setTargetBounds(bounds)
            }
        }
    }

    /**
     * After each container layout the tooltip is re-pointed at the button without any change to
     * its visibility.
     */
    private inner class LayoutListener() : EventListener<Any?> {
        override fun onEvent(value: Any?) {
            var bounds = this@TooltipGuide.computeBounds()
            this@TooltipGuide.tooltip.setTargetBounds(bounds)
        }
    }

    private inner class StateListener() : EventListener<Any?> {
        override fun onEvent(value: Any?) {
            // Tooltip state 2 closes the whole guide through hide.
            if (this@TooltipGuide.tooltip.state == 2) {
                this@TooltipGuide.hide()
            }
        }
    }

    /**
     * Acts on the first pointer-down that does not target the button, then stops listening.
     * Presses on the button itself are left to the button's swapped action.
     */
    private inner class ActionListener() : EventListener<Any?> {
        override fun onEvent(value: Any?) {
            var e = value as PointerEvent
            if (e.target == this@TooltipGuide.button) {
                return
            }
            var stage: Stage = this@TooltipGuide.getHostContainer().requireStage()
            if (this@TooltipGuide.stageListening) {
                stage.requireInteractionManager().getOnPointerDown().remove(this)
                this@TooltipGuide.stageListening = false
            }
            when (this@TooltipGuide.closeAction) {
                1 -> this@TooltipGuide.hide()
                // The guide stays open here with its layout and resize listeners, so a later stage
                // resize can make the tooltip visible again through PositionListener.
                2 -> this@TooltipGuide.tooltip.setVisible(false)
                else -> throw RuntimeException("Unexpected action")
            }
        }
    }

    companion object
}
