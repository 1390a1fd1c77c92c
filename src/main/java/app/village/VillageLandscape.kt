package app.village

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
        addPart(seasonBook)
        view.addChild(sky.container)
    }

    fun getArena(): VillageArena = arena

    override fun dispose() {
        arena.dispose()
        super.dispose()
    }
}
