/*
 * A script named exit whose start removes its actor from the actor's parent.
 */
package script

import app.scripting.Script

/** The actor leaves the stage. */
class ExitScript : Script("exit") {
    override fun doStart() {
        actor().removeFromParent()
    }
}
