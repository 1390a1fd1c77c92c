/*
 * dispose drops the stage reference; repeating it only sets null again.
 */
package events

import rs.lib.mp.pixi.Stage

/** The stage's hub of app events; it lives as long as its stage. */
class EventHub(stage: Stage) {
    private var stage: Stage? = stage

    fun dispose() {
        stage = null
    }
}
