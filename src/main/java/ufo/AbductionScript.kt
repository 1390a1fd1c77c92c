/*
 * Starts a UFO visit from the cat's script: doStart builds the interaction, shows the UFO over the
 * actor, fills and runs the UFO's script, then fills its own. Each side reports its end to the
 * interaction, which finishes after both have ended.
 */
package ufo

import app.demo.cat.CatScript
import command.BarrierCommand

/** The actor's side of a UFO visit: creates the interaction, starts the UFO's script and plays its own sequence. */
abstract class AbductionScript(name: String) : CatScript(name), BarrierCommand.Party {
    private var interaction: UfoInteraction? = null

    val ufo: Ufo
        get() = arena().ufo()

    abstract fun createActivity(): UfoInteraction

    /**
     * Valid only after doStart has stored the interaction; before that it throws
     * IllegalStateException.
     */
    override fun barrier(): BarrierCommand.Barrier = checkNotNull(interaction).barrier

    override fun doStart() {
        super.doStart()
        val activity = createActivity()
        // Stored before the cat's sequence is filled, so barrier() works from then on.
        interaction = activity
        ufo.visit(actor)
        activity.onStart()
        val ufoScript = UfoScript(activity)
        activity.playUfoSequence(ufoScript)
        ufo.runScript(ufoScript) { activity.sequenceEnded() }
        activity.playCatSequence(this)
    }

    override fun doFinish() {
        super.doFinish()
        // Reports the cat side's end; the UFO side reports through the runScript callback above.
        interaction?.sequenceEnded()
    }
}
