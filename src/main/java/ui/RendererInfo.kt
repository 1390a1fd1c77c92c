package ui

import rs.lib.mp.pixi.Stage

/** What the stage knows of its renderer's UI; it lives as long as its stage. */
class RendererInfo(stage: Stage) {
    private var stage: Stage? = stage

    fun dispose() {
        stage = null
    }
}
