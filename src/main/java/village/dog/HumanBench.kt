/*
 * A bench activity tied to one human: it is available only while that human's event tag is active,
 * and its action is a HumanBenchTask for that human. The setup fixes placement and facing, with
 * the upper offset depending on the human.
 */
package village.dog

import creature.Node
import people.Human
import people.HumanTags
import people.metrics.HumanMetrics
import scripting.BenchActivity
import spots.Spot
import app.task.Task
import app.math.Direction
import app.creature.AnimalScript as Script

class HumanBench(private val human: Human, private val script: Script) : BenchActivity(Spot.Type.BENCH) {

    init {
        setPriority(34)
        setWidth(50.0f)
        setOffsetRange(arrayOf(0f, getHeightOffset(human)))
        setFacing(Direction.LEFT)
        setVariants(arrayOf(Node.Variant(1)))
        setProne(true)
        setMirrored(true)
    }

    private fun getHeightOffset(r: Human): Float {
        // The upper offset is the human's bench offset plus 18, e.g. 20 gives 38.
        return HumanMetrics.benchOffsets().getValue(r) + 18
    }

    override fun isAvailable(): Boolean {
        return script.events().isActive(HumanTags.tagFor(human))
    }

    override fun createAction(): Task {
        return HumanBenchTask(human)
    }

    companion object
}
