/*
 * Builds the app's main phone screen as a registry of its parts. A subclass creates the parts in
 * initChildren and hands them in through the setters. This class keeps them, adds the landscape,
 * HUD layer and overlay container as children, and asks for layout when its listeners fire.
 * Initialization waits for the first stage, and disposal calls the subclass hook before the
 * children go. Values such as gap and margin are read from the view's context on each access.
 */
package app.phone.screen

import app.ui.Widget
import header.HeaderView
import rs.core.event.EventListener
import rs.lib.mp.pixi.ColorBox
import rs.lib.mp.pixi.DisplayObjectContainer
import side.SideController
import view.PhoneView

/**
 * The app's main screen: it holds the screen's parts, which a subclass builds in [initChildren]
 * (run when the screen is first put on a stage) and lays out in doLayout. The HUD layer holds
 * the under layer, the header and the content layer; the landscape lies under it. Dispose runs [doBeforeChildrenDispose],
 * then disposes the children.
 */
open class AppScreen(private val view: PhoneView) : BaseScreen() {
    /**
     * Set after the first initChildren, so a screen taken off the stage and put back is not built
     * twice.
     */
    private var initialized = false
    /**
     * The lateinit parts throw UninitializedPropertyAccessException when read before their setter
     * runs. Each must therefore be set before anything reads it, including the listeners,
     * overlayView and getSideMenu.
     */
    private lateinit var header: HeaderView
    private lateinit var hudLayer: HudLayer
    private lateinit var bottomBar: ColorBox
    private lateinit var toolbarController: ToolbarController
    private lateinit var timelineController: TimelineController
    private lateinit var buttonPanelController: ButtonPanelController
    private lateinit var chimneyController: ChimneyController
    private lateinit var bottomBarController: BottomBarController
    private lateinit var radarController: RadarController
    private lateinit var menuController: MenuController
    private lateinit var infoController: InfoController
    private lateinit var sideController: SideController
    private lateinit var effectController: EffectController
    private lateinit var overlayController: OverlayController
    private lateinit var backgroundImageView: BackgroundImageView
    private lateinit var loadingView: LoadingView
    private lateinit var sidePanel: PanelView
    /**
     * Optional parts; null means the screen has no part of that kind.
     */
    private var overlayContainer: DisplayObjectContainer? = null
    private var inspector: InspectorView? = null
    private var hourPanel: PanelView? = null
    private var extraPanel: PanelView? = null
    private var planetarium: PlanetariumView? = null
    /**
     * Made with the screen itself, so their getters work even before initChildren; this class does
     * not place them as children.
     */
    private val underLayer = DisplayObjectContainer()
    private val contentLayer = DisplayObjectContainer()
    private val sideBar = SideBar()
    private val topShutter = Widget()
    private val bottomShutter = Widget()
    private val legendBox = Widget()
    private val toastBox = Widget()
    private val nanoMonitor = Widget()
    private val debugView = Widget()
    private val backdrop = ColorBox()
    private val topBackground = ColorBox()
    private val bottomShade = Shade()
    private val copyrightBar = CopyrightBar()
    /**
     * Sized from the view's context during construction, so that context must be ready when the
     * screen is created.
     */
    private val banner = Banner(view.getContext())
    private val stationController = StationController()
    private val hintController = HintController()
    private val landscapeController = LandscapeController()
    /**
     * Stays 0 until setContentBottom is called.
     */
    private var contentBottom = 0f

    /** The landscape's place on the screen. */
    val landscape: LandscapeViewport
        get() = landscapeController.getView()

    /** A layout pass resets the chimney's scroll while set. */
    var resetPending = false

    /** The overlay shown over the landscape, sized to the viewport; null while none shows. */
    val overlayView: Widget?
        get() = overlayController.view

    /** Space between parts, 8 dp. */
    val gap: Float
        get() = getContext().dp(8f)

    /** Space at the screen's edges, 16 dp. */
    val margin: Float
        get() = getContext().dp(16f)

    /**
     * Each of these listeners only marks the screen for layout. They live in fields so that one
     * instance serves every registration and can be fetched through the getters.
     */
    private val tapListener = EventListener<Any?> { invalidate() }
    private val visibilityListener = EventListener<Any?> { invalidate() }
    private val hourPanelListener = EventListener<Any?> { invalidate() }

    /** A tap on the inspector toggles the side panel's request. */
    private val inspectorListener = EventListener<Any?> { sidePanel.setRequested(!sidePanel.isRequested()) }

    /**
     * Runs before any subclass constructor body, which is what puts the landscape first in child
     * order.
     */
    init {
        // The landscape lies under everything the subclass adds.
        addChild(landscapeController.getView())
    }

    fun getView(): PhoneView = view

    fun getContext(): ScreenContext = view.getContext()

    fun getHost() = view.getHost()

    fun isInitialized(): Boolean = initialized

    /**
     * isUiEnabled and getLayoutMode read the context on every call rather than caching.
     */
    fun isUiEnabled(): Boolean = getContext().isUiEnabled

    fun getLayoutMode(): Int = getContext().layoutMode

    /**
     * Runs the parent's attach first, so the stage is in place for initChildren. A null stage, a
     * disposed screen or an already built one skips building; otherwise invalidate asks for a
     * first layout over the new children.
     */
    override fun setStageRoot(stage: rs.lib.mp.pixi.Stage?) {
        super.setStageRoot(stage)
        if (stage != null && !initialized && !isDisposed) {
            initChildren()
            initialized = true
            invalidate()
        }
    }

    /**
     * Empty here, so a screen that overrides nothing keeps only its landscape.
     */
    protected open fun initChildren() {
    }

    protected open fun doBeforeChildrenDispose() {
    }

    /**
     * The hook runs before super.doDispose, so overrides still see their children intact.
     */
    override fun doDispose() {
        doBeforeChildrenDispose()
        super.doDispose()
    }

    fun getHeader(): HeaderView = header
    /**
     * Only stores the header; unlike setHudLayer, it does not add it as a child.
     */
    fun setHeader(value: HeaderView) { header = value }
    fun getHudLayer(): HudLayer = hudLayer
    /**
     * Unlike the other setters, this one also adds the layer as a child, drawn over the landscape
     * and any earlier children.
     */
    fun setHudLayer(value: HudLayer) {
        hudLayer = value
        addChild(value)
    }
    fun getBottomBar(): ColorBox = bottomBar
    fun setBottomBar(value: ColorBox) { bottomBar = value }
    fun getToolbarController(): ToolbarController = toolbarController
    fun setToolbarController(value: ToolbarController) { toolbarController = value }
    fun getTimelineController(): TimelineController = timelineController
    fun setTimelineController(value: TimelineController) { timelineController = value }
    fun getButtonPanelController(): ButtonPanelController = buttonPanelController
    fun setButtonPanelController(value: ButtonPanelController) { buttonPanelController = value }
    fun getChimneyController(): ChimneyController = chimneyController
    fun setChimneyController(value: ChimneyController) { chimneyController = value }
    fun getBottomBarController(): BottomBarController = bottomBarController
    fun setBottomBarController(value: BottomBarController) { bottomBarController = value }
    fun getRadarController(): RadarController = radarController
    fun setRadarController(value: RadarController) { radarController = value }
    fun getMenuController(): MenuController = menuController
    fun setMenuController(value: MenuController) { menuController = value }
    fun getInfoController(): InfoController = infoController
    fun setInfoController(value: InfoController) { infoController = value }
    /**
     * There is no getter; the controller is reached only through getSideMenu, which throws until
     * this has run.
     */
    fun setSideController(value: SideController) { sideController = value }
    fun getEffectController(): EffectController = effectController
    fun setEffectController(value: EffectController) { effectController = value }
    fun setOverlayController(value: OverlayController) { overlayController = value }
    fun getBackgroundImageView(): BackgroundImageView = backgroundImageView
    fun setBackgroundImageView(value: BackgroundImageView) { backgroundImageView = value }
    fun getLoadingView(): LoadingView = loadingView
    fun setLoadingView(value: LoadingView) { loadingView = value }
    fun getSidePanel(): PanelView = sidePanel
    fun setSidePanel(value: PanelView) { sidePanel = value }

    /** The container of overlays over the screen's parts. */
    fun setOverlayContainer(value: DisplayObjectContainer) {
        // The previous container is detached first, so only one is ever a child; the new one is
        // added last and drawn over the children present.
        overlayContainer?.let { removeChild(it) }
        overlayContainer = value
        addChild(value)
    }

    fun getInspector(): InspectorView? = inspector
    fun setInspector(value: InspectorView?) { inspector = value }
    fun getHourPanel(): PanelView? = hourPanel
    fun setHourPanel(value: PanelView?) { hourPanel = value }
    fun getExtraPanel(): PanelView? = extraPanel
    fun setExtraPanel(value: PanelView?) { extraPanel = value }
    fun getPlanetarium(): PlanetariumView? = planetarium
    fun setPlanetarium(value: PlanetariumView?) { planetarium = value }

    /** A panel of the given kind (2 = hours); a change of its content lays the screen out again. */
    fun createPanel(kind: Int): PanelView = PanelView(getContext()).also {
        // The kind only names the panel, so kind 2 gives panel2. Every kind gets the same
        // hourPanelListener, and the panel is not stored, so callers pass it to a setter.
        it.setName("panel$kind")
        it.onChange.add(hourPanelListener)
    }

    fun getUnderLayer(): DisplayObjectContainer = underLayer
    fun getContentLayer(): DisplayObjectContainer = contentLayer
    fun getSideBar(): SideBar = sideBar
    fun getTopShutter(): Widget = topShutter
    fun getBottomShutter(): Widget = bottomShutter
    fun getLegendBox(): Widget = legendBox
    fun getToastBox(): Widget = toastBox
    fun getNanoMonitor(): Widget = nanoMonitor
    fun getDebugView(): Widget = debugView
    fun getBackdrop(): ColorBox = backdrop
    fun getTopBackground(): ColorBox = topBackground
    fun getBottomShade(): Shade = bottomShade
    fun getCopyrightBar(): CopyrightBar = copyrightBar
    fun getBanner(): Banner = banner
    fun getSideMenu(): SideMenu = sideController.getMenu()
    fun getStationController(): StationController = stationController
    fun getHintController(): HintController = hintController
    fun getLandscapeController(): LandscapeController = landscapeController

    /** Where the content ends; the bottom bar goes there. */
    fun setContentBottom(value: Float) {
        // Does not invalidate; getBottomBarY returns this stored value unchanged at the next read.
        contentBottom = value
    }

    fun getBottomBarY(): Float = contentBottom

    /** Space kept under the bottom bars, 0 px (the safe area is counted apart). */
    fun getBottomMargin(): Int = 0

    /**
     * Exposed so other parts can register the same listener instances that drive this screen's
     * relayout.
     */
    fun getTapListener(): EventListener<Any?> = tapListener
    fun getVisibilityListener(): EventListener<Any?> = visibilityListener
    fun getHourPanelListener(): EventListener<Any?> = hourPanelListener
    fun getInspectorListener(): EventListener<Any?> = inspectorListener
}
