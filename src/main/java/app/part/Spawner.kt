/*
 * Gives spawner subclasses their hooks and landscape accessors. init stores the landscape before
 * onInit runs, so the hook and every getter can reach the landscape, its stage, its context and
 * its season.
 */
package app.part

import context.LandscapeContext
import landscape.Landscape
import rs.lib.mp.pixi.Stage

/** Brings creatures into a landscape: [onInit] once it is given its landscape, [onStart] when started. */
abstract class Spawner {
    private var landscape: Landscape? = null

    fun init(landscape: Landscape) {
        this.landscape = landscape
        onInit()
    }

    fun start() = onStart()

    /**
     * Throws IllegalStateException if called before init.
     */
    fun getParentLandscape(): Landscape = checkNotNull(landscape) { "Spawner not initialised" }

    fun getStage(): Stage = getParentLandscape().stage

    fun getContext(): LandscapeContext = getParentLandscape().context

    fun getSeasonId(): String = getContext().season.id

    open fun onInit() {}

    open fun onStart() {}
}
