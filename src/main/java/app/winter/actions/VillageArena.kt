package app.winter.actions

import landscape.Landscape
import rs.core.MpLogger
import script.ActivityBoard
import village.interactions.Interactions
import village.schedule.Schedule
import world.World
import yo.lib.mp.gl.landscape.actor.LandscapeActor
import yo.lib.mp.gl.landscape.arena.Arena

/** The village's arena: besides its actors, the activities going on, the interaction under way, the appointments and the world's visits. */
class VillageArena(landscape: Landscape) : Arena(landscape) {
    private val activityBoard = ActivityBoard()
    private val interactions = Interactions()
    private val schedule = Schedule()
    private val world = World()

    fun activityBoard(): ActivityBoard = activityBoard

    fun interactions(): Interactions = interactions

    fun schedule(): Schedule = schedule

    fun world(): World = world

    /** [actor] is shown in the landscape view. */
    fun isOnStage(actor: LandscapeActor): Boolean = actor.parent != null && actor.isVisible

    fun isDebugMode(): Boolean = MpLogger.rd

    /** The landscape is on a stage. */
    fun isStarted(): Boolean = landscape.stage != null
}
