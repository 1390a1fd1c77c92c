/*
 * Declares an exclusive, single-use bench spot at the milk bowl's stand position that is enabled
 * only while the bowl is placed and not occupied; reaching it runs MilkDrinkScript with three
 * actions.
 */
package app.demo.cat

import level.VillageLevel
import script.Target
import app.task.Task
import app.winter.actions.VillageArena as Arena
import village.MilkBowl
import walk.LevelTarget

class MilkBowlCatActivity(private val arena: Arena) : LevelTarget(VillageLevel.Id.BENCH) {
	private val arenaState: MilkBowl
		get() = arena.milkBowl()

	override val isEnabled: Boolean
		get() = arenaState.isPlaced() && !arenaState.isOccupied()

	override fun createStep(): Task {
		return MilkDrinkScript()
	}

	override fun toString(): String {
		return "TargetCatMilkBowl"
	}

	init {
		setLayer(2)
		setX(MilkBowl.standX())
		setXRange(arrayOf(2f, 78f))
		setActions(arrayOf(Target.Action(1), Target.Action(2), Target.Action(3, 2)))
		setFixedPosition(true)
		setExclusive(true)
		setSingleUse(true)
	}
}
