/*
 * Gathers the loading of the shared wallpaper assets into one task group: a sky atlas, two sprite
 * trees and six single textures. The lateinit task fields are assigned only when the group is
 * built, which happens the first time repoTask is read. dispose releases the textures that the
 * group loaded and then disposes each task, ending with the group itself.
 */
package app.wallpaper.view

import rs.core.task.TaskGroup
import rs.lib.mp.pixi.Renderer
import rs.lib.mp.pixi.SpriteTreeDiskLoadTask
import rs.lib.mp.pixi.RendererTask as SpriteTreeLoadTask
import rs.lib.mp.pixi.TextureAtlasLoadTask
import rs.lib.mp.pixi.TextureLoadTask
import rs.lib.mp.pixi.TextureTaskFactory

class WallpaperTextures(private val renderer: Renderer) {
    lateinit var skyAtlasTask: TextureAtlasLoadTask
    lateinit var landscapeShareTask: SpriteTreeLoadTask
    lateinit var aircraftsTask: SpriteTreeLoadTask
    lateinit var overcastTextureTask: TextureLoadTask
    lateinit var starTextureTask: TextureLoadTask
    lateinit var waveTextureTask: TextureLoadTask
    lateinit var rainTextureTask: TextureLoadTask
    lateinit var snowTextureTask: TextureLoadTask
    lateinit var rainbowTextureTask: TextureLoadTask

    /**
     * Reading repoTask the first time builds the group and assigns every lateinit task field
     * above; reading a field before that throws.
     */
    val repoTask: TaskGroup by lazy {
        createTextureRepo()
    }

    private fun createTextureRepo(): TaskGroup {
        return TaskGroup().apply {
            setName("YCoreTextureRepo")
            skyAtlasTask = TextureAtlasLoadTask(renderer, "landscape/sky/sky", 4).also { add(it) }
            landscapeShareTask = SpriteTreeDiskLoadTask(
                renderer,
                "landscape/share/landscape_share",
                4
            ).also { add(it) }
            aircraftsTask = SpriteTreeDiskLoadTask(
                renderer,
                "landscape/share/aircrafts",
                4
            ).also { add(it) }
            overcastTextureTask = TextureTaskFactory.createFromPath(renderer, "landscape/sky/oc1.png")
                .also {
                    it.setFlags(34)
                    add(it)
                }
            starTextureTask = TextureTaskFactory.createFromPath(renderer, "landscape/sky/star.png")
                .also {
                    it.setFlags(2)
                    add(it)
                }
            waveTextureTask = TextureTaskFactory.createFromPath(renderer, "landscape/share/wave.png")
                .also {
                    it.setFlags(4)
                    add(it)
                }
            rainTextureTask = TextureTaskFactory.createFromPath(renderer, "landscape/sky/rain.png")
                .also {
                    it.setFlags(2)
                    add(it)
                }
            snowTextureTask = TextureTaskFactory.createFromPath(renderer, "landscape/sky/snow.png")
                .also {
                    it.setFlags(2)
                    add(it)
                }
            rainbowTextureTask =
                TextureTaskFactory.createFromPath(renderer, "landscape/sky/rainbow_gradient.png")
                    .also {
                        it.setFlags(4)
                        add(it)
                    }
        }
    }

    fun dispose() {
        // Nothing is released unless the whole group succeeded. Reading repoTask here also builds
        // the group if it was never built, and that group has not succeeded at this point, so the
        // method returns.
        if (!repoTask.isSuccess) return
        skyAtlasTask.dispose()
        // Each single texture is released through its task before that task is disposed; the atlas
        // and sprite tree tasks are only disposed.
        overcastTextureTask.requireTexture().release()
        overcastTextureTask.dispose()
        starTextureTask.requireTexture().release()
        starTextureTask.dispose()
        waveTextureTask.requireTexture().release()
        waveTextureTask.dispose()
        rainTextureTask.requireTexture().release()
        rainTextureTask.dispose()
        snowTextureTask.requireTexture().release()
        snowTextureTask.dispose()
        landscapeShareTask.dispose()
        aircraftsTask.dispose()
        rainbowTextureTask.requireTexture().release()
        rainbowTextureTask.dispose()
        // The group is disposed last, after all of its child tasks.
        repoTask.dispose()
    }
}
