/*
 * Loads the UI atlas from a locator pair at quality 2 with mipmaps and produces a UiAtlas. The
 * constructor derives scale from the device config. doInit picks the texture filter from the DPI
 * before the base task builds its sub-tasks.
 */
package rs.lib.mp.pixi

import common.ResourceLocator
import fb.MpFbTextureAtlas
import rs.core.pCompact
import rs.core.task.TaskEvent

open class UiTextureAtlasLoadTask(
    renderer: Renderer,
    pngResourceLocator: ResourceLocator,
    binResourceLocator: ResourceLocator
) : TextureAtlasLoadTask(renderer, pngResourceLocator, binResourceLocator, 2) {

    init {
        scale = 1.0f
        val config = renderer.context.device.config
        val dpi = config.getDpi()
        // For dpi 5 the scale starts as the ratio of the DpiScales factors for 5 and 4, then is
        // multiplied by the configured scale; other DPIs start from 1.
        if (dpi == 5) {
            scale = DpiScales.scaleFor(5) / DpiScales.scaleFor(4)
        }
        scale *= config.getScale()
        setMipmaps(true)
    }

    override fun createTextureAtlas(
        texture: BaseTexture,
        structure: MpFbTextureAtlas,
        memoryHintValue: Int
    ): StageLoader {
        pCompact("uiAtlasTexture=" + texture.getWidth() + ", " + texture.getHeight() + ", ")
        texture.setSourceName("uiAtlas")
        return UiAtlas(texture, structure, memoryHintValue)
    }

    /**
     * Throws until the atlas has been built.
     */
    fun getUiAtlas(): UiAtlas {
        return requireAtlas() as UiAtlas
    }

    protected override fun doFinish(e: TaskEvent) {
        super.doFinish(e)
    }

    override fun doInit() {
        this.textureFilter = 1024
        val dpi = this.renderer.context.device.config.getDpi()
        // Set before super.doInit, because the base class passes textureFilter to the texture task
        // there: 1024 up to dpi 2, 2048 above.
        if (dpi > 2) {
            this.textureFilter = 2048
        }
        pCompact("dpi=" + DpiScales.dpiName(dpi) + ", minHeight=" + this.textureFilter)
        super.doInit()
    }
}
