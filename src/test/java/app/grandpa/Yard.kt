/*
 * Builds a Village and fetches its yard tree, apples and snowman before two frames. It adds the
 * locations the activities walk to, unless told not to, and makes grandpa at home. run() starts a
 * fresh grandpa on an activity and records each new track 0 entry until the activity stops. clips
 * is shared, so it accumulates over every run on one Yard.
 */
package app.grandpa

import app.command.Village
import app.math.Vector2
import app.winter.actions.VillageArena

/** A village whose arena has the locations grandpa's activities use (x = 10 × id, z = 200, home 2 at [homeZ]; the village's own unless [placed]), with its yard props loaded, and grandpa at home. */
class Yard(homeZ: Float = 200f, placed: Boolean = true) {
    val village = Village()
    val arena = village.arena

    init {
        val props = (arena as VillageArena).yard()
        props.getTree()
        props.applesActor()
        props.getSnowman()
        village.frames(2)
        // x is 10 times the id, so location 8 is at (80, 200); only home (2) takes homeZ.
        if (placed) for (id in listOf(0, 1, 2, 3, 5, 8, 9, 18, 23, 34)) arena.locations.add(id, Vector2(id * 10f, if (id == TreeActor.HOME) homeZ else 200f))
    }

    fun grandpa(): Grandpa {
        val grandpa = Grandpa(arena)
        arena.addActor(grandpa)
        grandpa.loadAsync()
        village.frames(2)
        check(grandpa.isLoaded)
        grandpa.activate()
        // Placed at the home node after activation.
        grandpa.setWorldPositionXZ(arena.locations.node(TreeActor.HOME).position())
        return grandpa
    }

    /** The clips grandpa played on track 0, in order. */
    val clips = ArrayList<String>()

    /** Runs [activity] on a new grandpa until it ends (or for [max] frames), recording its clips. */
    fun run(activity: TreeActor, max: Int = 4000, onFrame: (Grandpa) -> Unit = {}): Grandpa {
        val grandpa = grandpa()
        grandpa.runScript(activity)
        var last: Any? = null
        var n = 0
        // n++ < max caps the frames; the loop leaves early once the activity stops running.
        while (activity.isRunning && n++ < max) {
            village.frames(1)
            val entry = grandpa.trackEntries[0]
            // Entries are compared by identity: one entry held over many frames is recorded once,
            // while a clip replayed as a new entry is recorded again.
            if (entry != null && entry !== last) clips.add(entry.animationName!!)
            last = entry
            onFrame(grandpa)
        }
        return grandpa
    }
}
