/*
 * Runs the UFO's part of a visit as the UFO's own script, waiting on the same barrier as the cat's
 * script.
 */
package ufo

import app.scripting.Script
import command.BarrierCommand

/** The UFO's part of an interaction, in step with the other actor's. */
class UfoScript(private val interaction: UfoInteraction) : Script("ufo"), BarrierCommand.Party {
    override val owner: Ufo
        get() = interaction.ufo()

    override fun barrier(): BarrierCommand.Barrier = interaction.barrier
}
