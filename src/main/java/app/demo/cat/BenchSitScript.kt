/*
 * Plays the idle clip and writes the current clock time into the arena's cat stats as lastBench
 * just before the clip starts.
 */
package app.demo.cat

import app.task.AnimTask
import app.winter.actions.VillageArena
import util.Clock

/** Sits on the bench by grandma; the time is noted in the cat stats. */
class BenchSitScript : AnimTask("idle/default") {
    override fun onStart() {
        (actor().arena as VillageArena).catStats().lastBench = Clock.now()
        super.onStart()
    }
}
