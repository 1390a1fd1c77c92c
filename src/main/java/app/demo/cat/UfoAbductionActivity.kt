/*
 * Plays one UFO visit with a cat: onStart flips a coin to decide whether the cat is taken, and
 * playUfoSequence and playCatSequence queue matching start, loop and end phases separated by
 * barrier commands. If the cat is taken, the UFO script also issues a level command for
 * abductionLevel() and the cat is hidden, made non-interactive and exits; otherwise the cat turns
 * away and runs off. Factory builds the activity from its own UFO and actor.
 */
package app.demo.cat

import command.BarrierCommand
import app.math.Direction
import kotlin.random.Random
import motion.MoveCommand
import app.core.ArenaActor as Actor
import script.ExitScript
import app.scripting.Script
import ufo.AbductionScript
import ufo.Ufo
import ufo.UfoInteraction
import ufo.UfoScript

class UfoAbductionActivity(ufo: Ufo, private val cat: Cat) : UfoInteraction(ufo, cat) {
	private var isAbducting = false

	/**
	 * The UFO plays clips under abduction/cat and the cat under scene/ufo, so the cat's end phase
	 * is scene/ufo/end.
	 */
	private fun buildAnimPath(actor: Actor, name: String): String {
		val prefix = when (actor) {
			is Ufo -> "abduction/cat"
			is Cat -> "scene/ufo"
			else -> throw IllegalStateException("Unexpected actor " + actor.name)
		}
		return "$prefix/$name"
	}

	override fun onFinish() {
		cat.setTimeScale(Float.NaN)
		super.onFinish()
	}

	override fun onStart() {
		ufo().direction = cat.direction
		isAbducting = Random.nextBoolean()
		if (isAbducting) {
			// A cat already marked abducted fails this check.
			check(!cat.abducted().get())
			cat.abducted().set(true)
		}
	}

	override fun playUfoSequence(s: Script) {
		require(s is UfoScript)
		val actor = s.owner

		s.addCommand(BarrierCommand())
		s.addStep {
			cat.setTimeScale(1f)
		}
		s.playAnimation(buildAnimPath(actor, "start"))
		s.addCommand(BarrierCommand())
		s.playAnimation(buildAnimPath(actor, "loop"))
		s.addCommand(BarrierCommand())
		s.playAnimation(buildAnimPath(
			actor,
			if (isAbducting) "abduction" else "end"
		))
		if (isAbducting) {
			s.addCommand(UfoInteraction.LevelCommand("end", abductionLevel()))
		}
		s.addStep {
			s.owner.stopScripts()
			s.finish()
		}
	}

	override fun playCatSequence(s: Script) {
		require(s is AbductionScript)
		val actor = s.owner

		s.addCommand(BarrierCommand())
		s.playAnimation(buildAnimPath(actor, "start"))
		s.addCommand(BarrierCommand())
		s.playAnimation(buildAnimPath(actor, "loop"))
		s.addCommand(BarrierCommand())
		val animName = buildAnimPath(actor, if (isAbducting) "abduction" else "end")
		s.playAnimation(animName)
		if (isAbducting) {
			s.addStep {
				cat.setInteractive(false)
				cat.setAbducted(true)
				cat.isVisible = false
			}
			s.startScript(ExitScript())
		} else {
			s.addStep {
				// The cat turns to face away from the UFO and is moved 6 × scale along its new
				// direction, so with scale 2 it jumps 12 units before it keeps running.
				cat.direction = Direction.flip(actor.direction)
				cat.setAnimationName("run")
				cat.setAutoAnimation(false)
				cat.worldX = cat.worldX + cat.directionSign * 6f * cat.scale
				cat.setTimeScale(Float.NaN)
			}
			val moveCommand = MoveCommand()
			moveCommand.setKeepMoving(true)
			s.addCommand(moveCommand)
		}

		s.addStep {
			s.owner.stopScripts()
			s.finish()
		}
	}

	class Factory : AbductionScript("catUfoAbduction") {
		override fun createActivity(): UfoAbductionActivity {
			val ufoActor = ufo
			val sceneActor = actor
			// The cast throws if the script's actor is not a Cat.
			return UfoAbductionActivity(ufoActor, sceneActor as Cat)
		}
	}

	companion object {
	}
}
