/*
 * Builds the village scene at construction: the arena gets its level map and numbered path nodes,
 * then the seasonal part is added and the sky's container joins the view.
 */
package app.village

import app.map.VillageLevelMap
import app.math.Vector2
import landscape.Landscape
import rs.lib.mp.pixi.Renderer
import season.SeasonBook
import sky.Sky
import app.winter.actions.VillageArena
import yo.lib.mp.model.landscape.LandscapeInfo

/**
 * The village landscape: its seasonal sprite tree ("village" part, read from [dirPath]), its sky
 * and the arena its creatures live in.
 */
class VillageLandscape(renderer: Renderer, info: LandscapeInfo, dirPath: String) : Landscape(renderer, info, dirPath) {
    /**
     * Fields initialise in order before the init block runs, so setMap and the location calls
     * below work on a live arena.
     */
    private val arena = VillageArena(this)
    val sky = Sky(this)
    val seasonBook = SeasonBook("village")

    init {
        arena.setMap(VillageLevelMap(
            listOf(Vector2(-300f, 300f), Vector2(-100f, 450f), Vector2(150f, 350f), Vector2(350f, 500f)).map { VillageLevelMap.Point(it) },
            listOf(Vector2(-700f, 400f), Vector2(700f, 400f)).map { VillageLevelMap.Point(it) }))
        // Path nodes on the walkable ground (x within the spots, z from 100 to 400): 2 the house
        // door, 8 the apple tree and the snowman, the rest wander routes.
        for ((id, x, z) in listOf(Triple(0, -200f, 200f), Triple(1, 100f, 250f), Triple(2, -650f, 120f), Triple(3, -300f, 300f),
            Triple(5, 0f, 180f), Triple(8, -470f, 140f), Triple(9, -150f, 350f), Triple(18, 200f, 150f), Triple(23, 250f, 300f), Triple(34, -500f, 400f))) {
            // Node ids are sparse; each id is registered with its own x, z point.
            arena.locations.add(id, Vector2(x, z))
        }
        addPart(seasonBook)
        view.addChild(sky.container)
    }

    fun getArena(): VillageArena = arena

    override fun dispose() {
        // The arena is disposed before the landscape's own teardown.
        arena.dispose()
        super.dispose()
    }
}
