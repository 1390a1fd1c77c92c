/*
 * A script whose start only plays the idle clip.
 */
package app.demo.cat

import app.scripting.Script

/** The cat idles where it is. */
class CatIdleScript : Script("catIdle") {
    override fun doStart() {
        playAnimation("idle/default")
    }
}
