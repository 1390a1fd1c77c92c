/*
 * A bench activity available only while music_play is active. It runs a MusicTask with offsets
 * from -180 to 100 and is not prone.
 */
package village.dog

import scripting.BenchActivity
import spots.Spot
import app.task.Task
import app.creature.AnimalScript as Script

class MusicBench(private val script: Script) : BenchActivity(Spot.Type.BENCH) {

    init {
        setPriority(34)
        setWidth(50.0f)
        setOffsetRange(arrayOf(-180.0f, 100.0f))
        setProne(false)
        setMirrored(true)
    }

    override fun isAvailable(): Boolean {
        return script.events().isActive("music_play")
    }

    override fun createAction(): Task {
        return MusicTask()
    }
}
