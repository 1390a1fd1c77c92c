/*
 * A pressable actor that shows a back-arrow icon from the UI atlas, using the iOS-style arrow when
 * that option is on; pressing it tells the screen's host to go back.
 */
package app.guide

import app.phone.view.ScreenView
import rs.lib.mp.gl.ui.TreeActor
import rs.lib.mp.pixi.TextureImage
import settings.Options
import app.wallpaper.view.WallpaperStage

class BackButton(private val view: ScreenView) : TreeActor() {

    init {
        this.setInteractive(true)
        this.setPressable(true)
        val atlas = WallpaperStage.getInstance().requireUiAtlas()
        val resourceName = if (Options.isIosStyle()) "ic_arrow_back_ios" else "ic_arrow_back"
        this.setIcon(TextureImage(atlas.findRegion(resourceName)))
    }

    override fun handleAction() {
        this.view.getHost().goBack()
    }
}
