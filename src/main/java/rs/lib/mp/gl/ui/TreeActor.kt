/*
 * Listens to its own pointer motion: a press marks it pressed, and a later release clears that and
 * runs handleAction when the pointer is still over it (isHit). The skin sits at child index 0
 * under the icon, and layout stretches the skin to the button's size and centres the icon. The
 * reported size is never below the set minimums, and hit tests cover that whole box.
 */
package rs.lib.mp.gl.ui

import app.ui.Widget
import rs.core.event.EventDispatcher
import rs.core.event.EventListener
import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.pixi.PointerEvent
import rs.lib.mp.pixi.Stage
import rs.lib.mp.pixi.TextureImage
import kotlin.math.max

/**
 * A UI button: an icon centred over a skin. A press then a release over it is a tap, which runs
 * [handleAction]; by default that tells [onAction] listeners. A pressable button dims while pressed.
 */
open class TreeActor : Widget() {
    val onAction = EventDispatcher()
    val onAddedToStage = EventDispatcher()
    private var pressable = false
    private var pressed = false
    private var icon: TextureImage? = null
    private var skin: DisplayObject? = null
    private var minWidth = 0f
    private var minHeight = 0f

    init {
        onMotion.addListener(EventListener<PointerEvent> { onPointer(it) })
    }

    private fun onPointer(e: PointerEvent) {
        // A release with no earlier press on this button does nothing.
        if (e.isPress()) {
            setPressed(true)
        } else if (e.isRelease() && pressed) {
            setPressed(false)
            if (isHit) handleAction()
        }
    }

    private fun setPressed(value: Boolean) {
        pressed = value
        // Pressed dims to 0.6 alpha and released restores 1; a button that is not pressable keeps
        // its alpha.
        if (pressable) alpha = if (value) 0.6f else 1f
    }

    open fun handleAction() {
        onAction.dispatch(this)
    }

    fun setPressable(value: Boolean) {
        pressable = value
    }

    fun setIcon(image: TextureImage) {
        icon?.let { removeChild(it) }
        icon = image
        addChild(image)
        invalidate()
    }

    fun getSkin(): DisplayObject? = skin

    /** "alpha": a see-through skin that can carry a badge. */
    fun setSkinName(name: String) {
        require(name == "alpha") { "unknown skin $name" }
        skin?.let { removeChild(it) }
        // Index 0 keeps the skin under the icon, however late it is set.
        skin = AlphaSkin().also { addChildAt(it, 0) }
        invalidate()
    }

    fun setMinWidth(value: Float) {
        minWidth = value
        invalidate()
    }

    fun setMinHeight(value: Float) {
        minHeight = value
        invalidate()
    }

    /**
     * Example: a natural width of 30 with setMinWidth(44) reports 44, so both layout and hitTest
     * use 44.
     */
    override fun getWidth(): Float = max(super.getWidth(), minWidth)

    override fun getHeight(): Float = max(super.getHeight(), minHeight)

    override fun wantHitTest(): Boolean = true

    override fun hitTest(x: Float, y: Float): Boolean = x >= 0f && y >= 0f && x < width && y < height

    override fun setStageRoot(stage: Stage?) {
        val wasOnStage = isOnStage
        super.setStageRoot(stage)
        // Fires only on the move from off stage to on stage, not when the button is already on a
        // stage.
        if (!wasOnStage && stage != null) onAddedToStage.dispatch(this)
    }

    override fun doLayout() {
        skin?.setSize(width, height)
        icon?.let {
            it.x = (width - it.width) / 2f
            it.y = (height - it.height) / 2f
        }
    }
}
