/*
 * Holds per-stage UI state: the window focus flag, one focus manager, and an overlay container
 * that is made on first request and added then as the stage's last child.
 */
package ui

import rs.lib.mp.pixi.DisplayObjectContainer
import rs.lib.mp.pixi.Stage

/** What the stage knows of its renderer's UI; it lives as long as its stage. */
class RendererInfo(stage: Stage) {
    private var stage: Stage? = stage
    private var focused = false
    private val focusManager = FocusManager(this)
    private var overlay: DisplayObjectContainer? = null

    /** Whether the window (the GL surface) has input focus. */
    fun isFocused(): Boolean = focused

    fun setFocused(value: Boolean) {
        focused = value
    }

    fun getFocusManager(): FocusManager = focusManager

    /** The layer over the stage's children (the focus ring), once created. */
    fun getOverlay(): DisplayObjectContainer? = overlay

    fun requireOverlay(): DisplayObjectContainer {
        return overlay ?: DisplayObjectContainer().also {
            overlay = it
            // Needs the stage, so after dispose this throws when no overlay exists yet; an overlay
            // made earlier is still returned.
            checkNotNull(stage).addChild(it)
        }
    }

    fun dispose() {
        stage = null
    }
}
