package app.village

import landscape.Landscape
import rs.lib.mp.pixi.Renderer
import season.SeasonBook
import sky.Sky
import yo.lib.mp.gl.landscape.arena.Arena
import yo.lib.mp.model.landscape.LandscapeInfo

/**
 * The village landscape: its seasonal sprite tree ("village" part, read from [dirPath]), its sky
 * and the arena its creatures live in.
 */
class VillageLandscape(renderer: Renderer, info: LandscapeInfo, dirPath: String) : Landscape(renderer, info, dirPath) {
    private val arena = Arena(this)
    val sky = Sky(this)
    val seasonBook = SeasonBook("village")

    init {
        addPart(seasonBook)
        view.addChild(sky.container)
    }

    fun getArena(): Arena = arena

    override fun dispose() {
        arena.dispose()
        super.dispose()
    }
}
