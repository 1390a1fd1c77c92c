/*
 * Spawns bunnies into the village landscape. onStart skips spawning when creatures are hidden, in
 * preview or test, or when the season forbids it. Otherwise it arms a random countdown and places
 * a first batch at random spots, adding another bunny while each new random draw stays at or under
 * the spawn rate. It then hooks tick to the stage ticker. tick counts down and, at zero, re-arms
 * the countdown and, if the crowd has room, loads a bunny asynchronously that enters from a random
 * entry point.
 */
package app.bunny

import spine.actor.SpineActor
import app.core.App
import app.math.Direction as Directions
import yo.lib.mp.gl.landscape.arena.Arena
import app.map.VillageLevelMap
import app.part.Spawner
import app.village.VillageLandscape
import kotlin.random.Random

class BunnySpawner: Spawner() {
    override fun onInit() {
        val renderer = getStage().renderer
        // Detaches tick here; onStart is where it is added.
        renderer.ticker.onTick.remove(::tick)
    }

    override fun onStart() {
        if (!App.creaturesHidden.value && !App.isPreview && !App.isTest && canSpawn()) {
            resetSpawnCountdown()

            // Capacity is checked once for the whole first batch, not once per bunny.
            if (hasCapacity()) {
                // Each pass continues only if its draw is at or under the rate. A draw of 0.3
                // continues at Easter (rate 0.5) but stops the batch at the normal rate of 0.02,
                // so outside Easter the batch is usually empty.
                for (i in 0..100) {
                    val v = Random.nextFloat()

                    if (v > getSpawnRate()) {
                        break
                    }

                    val actor = BunnyActor(this)
                    val bunny = actor
                    bunny.easterMode = getContext().isEaster()
                    // Bunnies in the first batch start at map spots already inside the village,
                    // while bunnies spawned later enter from entry points.
                    val pos = getLevelMap().getSpots().random(Random)
                    bunny.setStartPoint(pos.point)
                    bunny.place()
                    actor.runScriptLoaded(BunnySession())
                }
            }
        }
        val renderer = getStage().renderer
        // The ticker is hooked even when spawning was skipped; the countdown then stays 0, so tick
        // returns at once.
        renderer.ticker.onTick.add(::tick)
    }

    private fun canSpawn(): Boolean {
        // No bunnies appear in winter, and in the "naked" season they appear only at Easter.
        return (getSeasonId() != "winter") && (getSeasonId() != "naked" || getContext().isEaster())
    }

    private fun resetSpawnCountdown() {
        // Uniform in [0, 0.2/rate) minutes, scaled by game speed: rate 0.02 gives up to 600000 ms,
        // Easter rate 0.5 up to 24000 ms, at timeSpeed 1. At least 1 ms, as 0 would stop the countdown.
        spawnCountdown = (Random.nextFloat() * 0.2F / getSpawnRate() * 60000L / App.timeSpeed).toLong().coerceAtLeast(1L)
    }

    private fun tick(timeDelta: Long) {
        // Zero means no countdown is armed, for example when onStart skipped spawning.
        if (spawnCountdown == 0L) {
            return
        }

        spawnCountdown -= timeDelta
        if (spawnCountdown <= 0L) {
            spawnCountdown = 0L
            // The countdown is re-armed before the capacity check, so a full crowd just waits for
            // the next countdown.
            resetSpawnCountdown()
            if (!hasCapacity()) {
                return
            }
            val actor = BunnyActor(this)
            actor.easterMode = getContext().isEaster()
            val part = this
            // The bunny gets its position and its session only after its Spine data has loaded.
            actor.loadAsync {
                spawnBunny(actor, part, it)
            }
        }
    }

    fun hasCapacity(): Boolean {
        return !getContext().crowd.isFull()
    }

    // Milliseconds left until the next bunny appears; 0 means no countdown is running
    private var spawnCountdown = 0L

    fun getLandscape(): Arena {
        return (getParentLandscape() as VillageLandscape).getArena()
    }

    fun getSpawnRate(): Float {
        return if (getContext().isEaster()) 0.5F else 0.02F
    }

    fun getLevelMap(): VillageLevelMap {
        return getLandscape().getMap() as VillageLevelMap
    }

    companion object {
        private fun spawnBunny(actor: BunnyActor, spawner: BunnySpawner, spine: SpineActor) {
            // Later spawns face a random direction and walk in through a random entry point.
            actor.direction = Directions.random()
            val pos = spawner.getLevelMap().getEntryPoints().random(Random)
            actor.setStartPoint(pos.point)
            actor.enter()

            val session = BunnySession()
            actor.runScript(session)
        }
    }
}
