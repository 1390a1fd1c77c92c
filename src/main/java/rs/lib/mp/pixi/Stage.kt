/*
 * Root display container bound to one renderer and registered in a global id map, so current() can
 * find it by the id StageIds reports. It holds the view size and orientation, projection, view and
 * world matrices, a background colour and several event dispatchers. It builds its interaction
 * manager, event hub, cache and renderer info lazily on first request. A twelve-hour periodic
 * timer fires the config event. frameUpdate advances the shared world before the children, and
 * disposal drops the map entry, disposes the helpers and stops the timer.
 */
package rs.lib.mp.pixi

import cache.StageCache
import events.EventHub
import platform.StageIds
import rs.core.event.EventDispatcher
import rs.core.event.EventListener
import time.Timer as PeriodicTimer
import ui.RendererInfo
import vectors.newMatrix
import world.WorldHolder

abstract class Stage(val renderer: Renderer) : DisplayObjectContainer() {
    private var uiAtlas: UiAtlas? = null
    private val uiEvents = EventDispatcher()
    private val glEvents = EventDispatcher()
    private val orientationChanged = EventDispatcher()
    /**
     * The key this stage is stored under in stageMap, or -1 after unregisterStage.
     */
    private var stageKey: Long = -1

    var frameId: Long = 0

    /**
     * Each tick fires the config event with no payload.
     */
    private val tickerListener = object : EventListener<PeriodicTimer> {
        override fun onEvent(value: PeriodicTimer) {
            configChanged(null)
        }
    }

    /**
     * Each helper is built on first request, after the constructor has finished.
     */
    private val interactionManagerLazy = lazy { createInteractionManager(this) }
    private val eventHubLazy = lazy { createEventHub(this) }
    private val cacheLazy = lazy { createCache(this) }
    private val rendererLazy = lazy { createRendererInfo(this) }

    private val projectionMatrix: FloatArray = newMatrix()
    private val viewMatrix: FloatArray = newMatrix()

    private val worldMatrix: FloatArray = newMatrix()
    var isPortrait: Boolean = false
        set(value) {
            if (field == value) {
                return
            }
            field = value
            orientationChanged(null)
        }

    var viewWidth = 0
        private set
    private var viewHeight = 0
    val height: Int
        get() {
            return viewHeight
        }

    /**
     * Fired by setSize after width, height and orientation are updated.
     */
    @JvmField
    var sizeChanged = EventDispatcher()
    private val viewportChanged = EventDispatcher()
    private val configChanged = EventDispatcher()

    private val ticker: PeriodicTimer

    private val backgroundColor = floatArrayOf(0f, 0f, 0f)

    init {
        stageKey = StageIds.id()
        // Registered under the current StageIds id at construction, so current() finds it at once;
        // setStageId can move it.
        stageMap[stageKey] = this

        setStage(this)
        // 12 h in milliseconds is 43,200,000.
        ticker = PeriodicTimer(12 * 60 * 60 * 1000L)
        ticker.onTick.addListener(tickerListener)
        ticker.start()
        isInteractive = true
    }

    interface StageFactory {
        fun create(renderer: Renderer): Stage
    }

    fun requireUiAtlas(): UiAtlas {
        return checkNotNull(uiAtlas)
    }

    fun requireInteractionManager(): InteractionManager {
        return interactionManagerLazy.value
    }

    fun requireEventHub(): EventHub {
        return eventHubLazy.value
    }

    fun requireCache(): StageCache {
        return cacheLazy.value
    }

    fun getProjection(): FloatArray {
        return projectionMatrix
    }

    fun getView(): FloatArray {
        return viewMatrix
    }

    fun getWorld(): FloatArray {
        return worldMatrix
    }

    fun getViewportEvent(): EventDispatcher {
        return viewportChanged
    }

    fun getOrientationEvent(): EventDispatcher {
        return orientationChanged
    }

    fun getConfigEvent(): EventDispatcher {
        return configChanged
    }

    fun getTickEvent(): EventDispatcher {
        return glEvents
    }

    fun getUiEvent(): EventDispatcher {
        return uiEvents
    }

    fun getBackground(): FloatArray {
        return backgroundColor
    }

    fun getRendererInfo(): RendererInfo {
        return rendererLazy.value
    }

    /**
     * 1 for portrait and 2 for landscape; setSize treats a square view as portrait.
     */
    fun getOrientation(): Int {
        if (isPortrait) {
            return 1
        }
        return 2
    }

    fun addGlListener(listener: GlEvent) {
        glEvents.addListener(listener)
    }

    fun addUiListener(listener: UiEvent) {
        uiEvents.addListener(listener)
    }

    fun dispatchRsEvent(rsEvent: PointerEvent, time: Long) {
        requireInteractionManager().handleEvent(rsEvent, time)
    }

    fun setStageId(id: Long) {
        // The entry under the previous key is dropped, so the stage is reachable under the new id
        // only.
        stageMap.remove(stageKey, this)
        stageMap[id] = this
        stageKey = id
    }

    fun setBackgroundColor(color: Int) {
        // For example, 0x317eba gives 49/255, 126/255 and 186/255; bits above the low 24 are
        // ignored.
        backgroundColor[0] = ((color shr 16) and 255).toFloat() / 255f
        backgroundColor[1] = ((color shr 8) and 255).toFloat() / 255f
        backgroundColor[2] = (color and 255).toFloat() / 255f
    }

    fun setSize(w: Int, h: Int) {
        // An unchanged size returns early, so no event fires.
        if (viewWidth == w && viewHeight == h) {
            return
        }
        viewWidth = w
        viewHeight = h
        // Set before sizeChanged, so the orientation event fires first and size listeners see the
        // new orientation.
        isPortrait = w <= h
        sizeChanged(null)
    }

    fun setUiAtlas(value: UiAtlas) {
        uiAtlas = value
        // Creates the cache on first use and passes the new atlas to it.
        requireCache().update(value)
    }

    fun unregisterStage() {
        // Throws IllegalStateException unless this stage is the one stored under its key.
        check(stageMap[stageKey] == this)
        stageMap.remove(stageKey)
        stageKey = -1
    }

    override fun addChild(child: DisplayObject) {
        super.addChild(child)
        // Children get this stage as root when added and null when removed.
        child.setStageRoot(this)
    }

    override fun addChildAt(child: DisplayObject, index: Int) {
        super.addChildAt(child, index)
        child.setStageRoot(this)
    }

    override fun doDispose() {
        stageMap.remove(stageKey)
        // These calls build the cache, renderer info and event hub if they were never requested,
        // only to dispose them.
        requireCache().dispose()
        uiAtlas?.dispose()
        uiAtlas = null
        getRendererInfo().dispose()
        requireEventHub().dispose()
        ticker.onTick.removeListener(tickerListener)
        ticker.dispose()
    }

    override fun frameUpdate(time: Long) {
        // The world advances once per frame, before the children, with time divided by 1000; for
        // example 1500 becomes 1.5.
        WorldHolder.getHost().getWorldUpdater().updateWorld(frameId, time.toFloat() / 1000.0f)
        for (i in 0..<children.size) {
            children[i].frameUpdate(time)
        }
    }

    override fun removeChild(child: DisplayObject) {
        super.removeChild(child)
        child.setStageRoot(null)
    }

    companion object {
        @JvmStatic
        val stageMap: HashMap<Long, Stage> = hashMapOf<Long, Stage>()

        fun current(): Stage {
            // Throws IllegalStateException if no stage is registered under the id StageIds
            // currently returns.
            return checkNotNull(stageMap[StageIds.id()])
        }

        private fun createInteractionManager(stage: Stage): InteractionManager {
            return InteractionManager(stage)
        }

        private fun createRendererInfo(stage: Stage): RendererInfo {
            return RendererInfo(stage)
        }

        private fun createEventHub(stage: Stage): EventHub {
            return EventHub(stage)
        }

        private fun createCache(stage: Stage): StageCache {
            // The cache comes from StageFactoryHolder, built from the stage's renderer.
            return StageFactoryHolder.create(stage.renderer)
        }
    }
}
