/*
 * A pressable, interactive actor that runs a replaceable action on tap, before the base handling.
 * It stores a guide and a highlight flag for other code to read and set.
 */
package app.phone.screen

import app.guide.TooltipGuide
import rs.lib.mp.gl.ui.TreeActor

/**
 * A screen's button: a tap runs [action], which is [defaultAction] unless a guide took it over.
 * It holds at most one guide, and is highlighted while the guide shows.
 */
class ScreenButton(private val controller: ScreenController, val defaultAction: () -> Unit) : TreeActor() {
    /**
     * Can be reassigned at any time; assigning defaultAction again undoes a takeover.
     */
    var action: () -> Unit = defaultAction
    private var guide: TooltipGuide? = null
    /**
     * Only highlight and unhighlight change it.
     */
    var isHighlighted = false
        private set

    init {
        setInteractive(true)
        setPressable(true)
    }

    fun getController(): ScreenController = controller

    fun getGuide(): TooltipGuide? = guide

    fun setGuide(value: TooltipGuide?) {
        guide = value
    }

    fun highlight() {
        isHighlighted = true
    }

    fun unhighlight() {
        isHighlighted = false
    }

    override fun handleAction() {
        action()
        super.handleAction()
    }
}
