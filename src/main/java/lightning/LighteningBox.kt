/*
 * Draws lightning bolts in the sky by following the sky model's lightning events. A landscape
 * event starts a single texture atlas load, and the load's finish callback stores the atlas.
 * Bolt-start events are ignored while that load runs or after it fails. Each started bolt gets a
 * BoltSprite kept under its bolt id and placed by its column; a bolt-finish event removes it
 * again. doLayout sizes every current sprite from the box height plus the last bolt's scale.
 */
package lightning

import format.Formats
import rs.core.event.EventListener
import rs.core.severe
import rs.core.task.Task
import rs.core.task.TaskEvent
import rs.lib.mp.pixi.StageLoader as TextureAtlas
import rs.lib.mp.pixi.TextureAtlasLoadTask
import rs.lib.mp.pixi.TextureImage
import sky.Sky
import sky.SkyObject
import sky.event.LightningEvent

class LighteningBox(sky: Sky) : SkyObject(sky) {
    private lateinit var atlas: TextureAtlas
    /**
     * Bolt id to the sprite now shown for that bolt; entries are added on bolt start and removed
     * on bolt finish.
     */
    private val boltToLightening = HashMap<String, BoltSprite>()
    private var atlasLoader: TextureAtlasLoadTask? = null
    /**
     * Scale of the most recently started bolt, added to the height-based scale in doLayout.
     */
    private var scale = 0f

    /**
     * Texture counter for bolts without their own index; it cycles 0 to 6.
     */
    private var nextIndex = 0

    /**
     * Needs the atlas; reading it before textureLoadListener assigns it throws.
     */
    fun createLightening(i: Int): BoltSprite {
        return BoltSprite(TextureImage(atlas.findRegion("lightening_" + Formats.twoDigits(i))))
    }

    /**
     * True only after a load finished without error, since atlas is assigned nowhere else.
     */
    fun getIsAtlasLoaded() = ::atlas.isInitialized

    /**
     * Creates and starts the loader at most once and returns the cached one afterwards, even if it
     * failed; the first call needs container.stage set, or checkNotNull throws.
     */
    fun getTextureAtlasLoader(): TextureAtlasLoadTask {
        atlasLoader?.let { return it }
        val stage = checkNotNull(container.stage)
        val renderer = stage.renderer
        val loader = TextureAtlasLoadTask(renderer, "landscape/sky/lightening", 2)
        atlasLoader = loader
        loader.onFinishCallback = textureLoadListener
        loader.start()
        return loader
    }

    /**
     * On subscribing, this also detaches sprites left from earlier bolts, but their map entries
     * stay.
     */
    override fun setListening(isListening: Boolean) {
        val model = sky.model.lightning
        if (isListening) {
            model.landscape.addListener(landscapeListener)
            model.boltStart.addListener(boltStartListener)
            model.boltFinish.addListener(boltFinishListener)
            model.boltTick.addListener(boltTickListener)
            for (key in boltToLightening.keys) {
                val lightning = checkNotNull(boltToLightening.get(key))
                if (lightning.parent != null) {
                    removeChild(lightning)
                }
            }
        } else {
            model.landscape.removeListener(landscapeListener)
            model.boltStart.removeListener(boltStartListener)
            model.boltFinish.removeListener(boltFinishListener)
            model.boltTick.removeListener(boltTickListener)
        }
    }

    private  val landscapeListener = object : EventListener<LightningEvent> {
        override fun onEvent(event: LightningEvent) {
            // Only the first landscape event starts a load; later ones find atlasLoader already
            // set.
            if (atlasLoader == null) getTextureAtlasLoader()
        }
    }

    private val boltStartListener = object : EventListener<LightningEvent> {
        override fun onEvent(event: LightningEvent) {
            val loader = atlasLoader
            if (loader == null) return
            // The atlas is assigned only once the loader has finished, so this skips bolts while
            // it runs or when it failed.
            if (loader.isRunning || loader.error != null) return
            val bolt = event.bolt
            var index = bolt.index
            // A bolt without its own texture index takes the next one in turn
            if (index == -1) {
                index = nextIndex
            }
            // Region numbers start at one, so index 0 selects number 1.
            val region = atlas.findRegion("lightening_" + Formats.twoDigits(index + 1))
            var textureImage = TextureImage(region)
            // The counter advances for every bolt, including those with their own index, so bolts
            // with index -1 use regions 1 to 7 in turn.
            nextIndex++
            if (nextIndex == 7) nextIndex = 0
            val lightening = BoltSprite(textureImage)
            // A repeated bolt id is logged, and its old sprite is detached and replaced.
            val item = boltToLightening[bolt.id]
            if (item != null) {
                severe("LighteningBox.onBoltFlashStart(), boltToLightening map item is already reserved")
                if (item.parent != null) removeChild(item)
            }
            boltToLightening[bolt.id] = lightening
            addChild(lightening)
            // Centres the sprite on half the box width per column step: with width 200, column 0
            // centres it at x 100 and column 1 at x 200.
            lightening.setX((width * (bolt.column + 1)) / 2 - textureImage.width / 2)
            // Only the last started bolt's scale is kept, and doLayout applies it to every
            // sprite.
            scale = bolt.scale
            invalidateLayout()
        }
    }

    private val boltFinishListener = object : EventListener<LightningEvent> {
        // Finish events for ids not in the map are ignored.
        override fun onEvent(event: LightningEvent) {
            val loader = atlasLoader
            if (loader == null) return
            val bolt = event.bolt
            val lightening = boltToLightening[bolt.id]
            if (lightening != null) {
                if (lightening.parent != null) {
                    removeChild(lightening)
                } else {
                    severe("LighteningBox.onBoltFinish(), lightening parent not found, uin=" + bolt.id)
                }
                boltToLightening.remove(bolt.id)
            }
        }
    }

    private val boltTickListener = object : EventListener<LightningEvent> {
        override fun onEvent(event: LightningEvent) {
        }
    }

    private val textureLoadListener = object : Task.Callback {
        override fun onFinish(event: TaskEvent) {
            val loader = checkNotNull(atlasLoader)
            // On error atlas stays uninitialized, and later bolt starts are skipped through
            // loader.error.
            if (loader.error != null) {
                severe("LighteningBox texture load error...\n" + loader.error)
                return
            }
            atlas = loader.requireAtlas()
        }
    }

    /**
     * With height 400, body height 200 and bolt scale 0.5, the scale is 420 / 200 + 0.5 = 2.6; the
     * y offset uses the unscaled body height.
     */
    override fun doLayout() {
        for (key in boltToLightening.keys) {
            var lightening = checkNotNull(boltToLightening.get(key))
            val scale = (this.height + this.height * 0.05f) / lightening.body.height + this.scale
            lightening.scaleX = scale
            lightening.scaleY = scale
            lightening.y = -lightening.body.height * 0.1f
        }
    }
}
