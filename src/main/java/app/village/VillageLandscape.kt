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
    private val arena = VillageArena(this)
    val sky = Sky(this)
    val seasonBook = SeasonBook("village")

    init {
        arena.setMap(VillageLevelMap(
            listOf(Vector2(-300f, 300f), Vector2(-100f, 450f), Vector2(150f, 350f), Vector2(350f, 500f)).map { VillageLevelMap.Point(it) },
            listOf(Vector2(-700f, 400f), Vector2(700f, 400f)).map { VillageLevelMap.Point(it) }))
        addPart(seasonBook)
        view.addChild(sky.container)
    }

    fun getArena(): VillageArena = arena

    override fun dispose() {
        arena.dispose()
        super.dispose()
    }
}
