/*
 * Lays out the phone screen's widgets from top to bottom on each layout pass and manages the
 * listeners that keep debug rendering in step with the app options. `initChildren` builds the
 * controllers and adds the header and content layer to the HUD layer. It then posts the options
 * listener to the main thread. `doLayout` stacks the top bars with the `yNext` cursor and places
 * the remaining widgets in two columns, tracked by `yNext2` and `y0line`. It also keeps
 * `yBoundary` as the lowest bottom edge so far, and builds up `bottomOffset` from the bars along
 * the bottom edge. `doBeforeChildrenDispose` takes off the listeners that `initChildren` and
 * `doLayout` added and disposes the controllers before the base class disposes the children.
 */
package app.phone.screen

import ads.AdsState
import app.AppFlags
import app.MainThread
import calendar.DayController
import cards.WebCard
import color.ColorTransforms
import controls.LabelsLayer
import core.LayoutDebug
import math.PressPoint as Point
import app.math.Rectangle
import header.HeaderView
import locale.LocaleInfo
import rs.core.MpLogger
import rs.core.event.EventListener
import rs.core.logDebug
import rs.core.severe
import rs.lib.mp.pixi.ColorBox
import rs.lib.mp.pixi.DisplayObjectContainer as Container
import rs.lib.mp.pixi.DisplayUtil
import side.SideController
import view.PhoneView
import yo.core.options.CoreOptions
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.options.DebugOptions
import yo.lib.mp.model.options.UiOptions
import kotlin.math.floor
import kotlin.math.max

class AppPhoneScreen(view: PhoneView) : AppScreen(view) {
    /**
     * Decides whether the HUD layer draws in debug mode; `refreshOptions` recomputes it from the
     * core options, the logger flag and the embedded or preview app flags.
     */
    private var debugMode = true
    private val optionsListener = RefreshListener()
    /**
     * Both lines are only assigned inside `updateInspectorLines`, so nothing may read them before
     * the first pass that runs with layout debugging on.
     */
    private lateinit var lineInspectorBottom: LineShape
    private lateinit var lineLandscapeUndisclosedTop: LineShape
    /**
     * A fresh container has no parent, and `updateInspectorLines` uses that as the sign that the
     * debug lines still need to be built.
     */
    private var lineContainer: Container = Container()
    private var bottomOffset = 0f // height taken by the bars at the bottom of the screen

    /**
     * Reacts to option changes by refreshing the cached flags at once and posting an invalidate,
     * which triggers a new layout; `refreshOptions` asserts the main thread, so change events must
     * arrive there.
     */
    private inner class RefreshListener : EventListener<Any?> {
        override fun onEvent(e: Any?) {
            if (isDisposed) return
            refreshOptions()
            threadController.post {
                invalidate()
            }
        }
    }

    /**
     * Runs once from a post made in `initChildren`; the disposed check covers a screen disposed
     * before the post ran, and `refreshOptions` runs first so the flags are current before any
     * change event comes in.
     */
    private fun attachOptionsListener() {
        if (isDisposed) return
        refreshOptions()
        YoModel.options.onChange.addListener(optionsListener)
    }

    private fun detachOptionsListener() {
        YoModel.options.onChange.removeListener(optionsListener)
    }

    // Debug lines marking the inspector bottom and the undisclosed landscape top
    private fun updateInspectorLines() {
        // Builds the container and both lines only once; later passes only move and recolour the
        // existing lines.
        if (lineContainer.parent == null) {
            val lineContainer = Container()
            addChild(lineContainer)
            val inspectorBottom = LineShape().apply { lineContainer.addChild(this) }
            lineInspectorBottom = inspectorBottom

            val landscapeTop = LineShape().apply { lineContainer.addChild(this) }
            lineLandscapeUndisclosedTop = landscapeTop

            this.lineContainer = lineContainer
        }

        // Density converts the fixed offset below into pixels, and the same density is used to
        // turn the logged gap back into density units.
        val dpiScale = getContext().getStage().getMetrics().getDensity()

        lineInspectorBottom.setThickness(4f)
        lineInspectorBottom.setColor(0xFFAAAA)
        // Pixel position of the inspector bottom: 287 density units below the top inset, so with
        // density 2 and inset 48 it lands at 622.
        val yInspectorBottomPx = getContext().getInsets().getInsetTop() + 287f * dpiScale
        lineInspectorBottom.setStart(Point(0f, yInspectorBottomPx))
        lineInspectorBottom.setEnd(Point(width, yInspectorBottomPx))

        lineLandscapeUndisclosedTop.setThickness(4f)
        lineLandscapeUndisclosedTop.setColor(0xAAFFAA)
        // Uses `bottomOffset` as the last pass left it, because `doLayout` calls this before it
        // resets and rebuilds that value.
        val yLandscapeTopPx = height - bottomOffset - width * 0.45533153f
        lineLandscapeUndisclosedTop.setStart(Point(0f, yLandscapeTopPx))
        lineLandscapeUndisclosedTop.setEnd(Point(width, yLandscapeTopPx))

        logDebug("PhoneScreen skyGapDp=${(yLandscapeTopPx - yInspectorBottomPx) / dpiScale}, yChimneyTop=${yLandscapeTopPx}, yInspectorBottom=${yInspectorBottomPx}, dpiScale=${dpiScale}, height=$height, width=${width}, insetsBottom=${getHost().getInsetBottom()}")
    }


    private fun refreshOptions() {
        // Must run on the main thread; the HUD update itself is handed to `threadController` and
        // checks for disposal again when it runs.
        MainThread.get().assertThread()
        debugMode = CoreOptions.isDebugMode() || MpLogger.rd || AppFlags.isEmbedded || AppFlags.isPreview
        threadController.execute {
            applyOptionsIfAlive()
        }
    }

    private fun applyOptionsIfAlive() {
        if (isDisposed) return
        updateRenderFlag()
    }

    /**
     * Debug drawing on the HUD layer needs both the debug flag and an enabled UI, so turning the
     * UI off also hides the debug rendering.
     */
    private fun updateRenderFlag() {
        getHudLayer().setDebugEnabled(debugMode && isUiEnabled())
    }

    override fun doBeforeChildrenDispose() {
        // Only an initialized screen holds the controllers and listeners set up in `initChildren`,
        // so cleanup is skipped otherwise.
        if (isInitialized()) {
            getHeader().dispose()
            getToolbarController().dispose()
            getTimelineController().dispose()
            getButtonPanelController().dispose()
            getChimneyController().dispose()
            getBottomBarController().dispose()
            getRadarController().dispose()
            // The tap listener is taken off the menu button before the menu controller is
            // disposed, while the button can still be reached.
            getMenuController().getButton().onAction.removeListener(getTapListener())
            getMenuController().dispose()
            getInfoController().dispose()
            getSideBar().onAction.removeListener(getTapListener())
            getBottomShutter().dispose()
            getTopShutter().dispose()
            getBackgroundImageView().dispose()
            getLoadingView().dispose()
            getInspector()?.let {
                // The inspector listener is only added when the inspector was created interactive,
                // so removal is guarded by a presence check.
                if (it.onAction.hasListener(getInspectorListener())) {
                    it.onAction.remove(getInspectorListener())
                }
                it.dispose()
            }

            // Detaching is posted to the main thread, just as attaching was in `initChildren`.
            MainThread.get().post { detachOptionsListener() }
            val hour = getHourPanel()
            if (hour != null) {
                hour.onChange.removeListener(getHourPanelListener())
                // Clearing the stored hour panel lets a later layout pass create a new one instead
                // of reusing the disposed reference.
                setHourPanel(null)
            }

            val vcc = getSidePanel()
            vcc.onVisibleChange.remove(getVisibilityListener())
        }
        // The base class disposes the children only after this screen has released its own
        // controllers and listeners.
        super.doBeforeChildrenDispose()
    }

    /**
     * Creates the controllers and views and wires their listeners; the order in which children are
     * added to the HUD and content layers fixes their drawing order.
     */
    override fun initChildren() {
        setHeader(HeaderView(getContext().getHeaderModel()))

        setHudLayer(HudLayer())

        val bottomBar = ColorBox().apply {
            setName("bottomBar")
        }
        setBottomBar(bottomBar)

        setToolbarController(ToolbarController(getContext()))
        setTimelineController(TimelineController(getContext()))
        setButtonPanelController(ButtonPanelController(this))
        val momentModel = getContext().getModelController().getMomentModel()
        val weekDays = DayController(momentModel)
        val months = LabelsLayer(momentModel)
        // The chimney controller gets the week-day controller and the month labels, and both share
        // the moment model taken from the model controller.
        setChimneyController(ChimneyController(this, weekDays, months))

        setBottomBarController(BottomBarController(this))
        setRadarController(RadarController(this))
        setMenuController(MenuController(this))
        getMenuController().getButton().onAction.addListener(getTapListener())
        setInfoController(InfoController(this))

        setSideController(SideController(this))
        setOverlayContainer(Container())
        // Under layer, header and content layer are added in that order, so content draws above
        // the header, which draws above the under layer.
        getHudLayer().addChild(getUnderLayer())
        getHudLayer().addChild(getHeader())
        getHudLayer().addChild(getContentLayer())
        // The toolbar gets a reference to the timeline view before both views are added to the
        // content layer.
        getToolbarController().getView().setTimelineView(getTimelineController().getView())
        getContentLayer().addChild(getToolbarController().getView())
        getContentLayer().addChild(getTimelineController().getView())
        getContentLayer().addChild(getButtonPanelController().getView())

        setEffectController(EffectController(getContext()))
        setBackgroundImageView(BackgroundImageView(getContext()))
        setLoadingView(LoadingView(getContext()))
        getContentLayer().addChild(getSideBar())
        getSideBar().onAction.addListener(getTapListener())
        // The side panel starts hidden with auto-hide on; its visibility listener is removed again
        // in `doBeforeChildrenDispose`.
        val sidePanel = PanelView(getContext())
        sidePanel.setVisible(false)
        sidePanel.setAutoHide(true)
        sidePanel.onVisibleChange.add(getVisibilityListener())
        setSidePanel(sidePanel)
        setOverlayController(OverlayController(getContext()))
        addChild(getLegendBox())
        addChild(getToastBox())

        // Registers the toolbar view with the stage focus manager, so `requireStage` needs the
        // screen to be on a stage when this runs.
        requireStage().getRendererInfo().getFocusManager().add(getToolbarController().getView())
        getHudLayer().setOpen(UiOptions.hud.isVisible)

        // Posting delays the options subscription until after initialization, and
        // `attachOptionsListener` skips it if the screen was disposed in the meantime.
        MainThread.get().post { attachOptionsListener() }
    }

    /**
     * Runs top to bottom in a fixed order, because each step reads cursors and bounds written by
     * the steps before it; reordering blocks changes where later widgets land.
     */
    override fun doLayout() {
        super.doLayout()

        if (LayoutDebug.isEnabled()) {
            updateInspectorLines()
        }

        updateRenderFlag()
        val inspectRightToLeft = LocaleInfo.isRtl
        val stage = getContext().getStage()
        val modelController = getContext().getModelController()
        val hudOpen = getHudLayer().isOpen()
        val metrics = stage.getMetrics()
        val density = metrics.getDensity()
        val landscapeManifest = landscape.getLandscapeInfo().manifest
        val width = this.width
        val height = this.height
        // A zero or NaN size stops the pass early, so widgets keep their previous placement until
        // a valid size arrives.
        if (width.isNaN() || height.isNaN() || width == 0f || height == 0f) {
            severe("AppPhoneScreen.doLayout(), width=$width, height=$height")
            return
        }
        val insetTop = getContext().getInsets().getInsetTop()
        if (getBackdrop().parent != null) {
            getBackdrop().setSize(this.width, this.height)
        }

        val topBackground = getTopBackground()
        // The top background fills the inset strip only on wide stages with a nonzero top inset;
        // on narrow stages the header takes the inset space instead.
        val showTopBackground = !stage.isNarrow() && insetTop != 0f
        DisplayUtil.setChildVisible(getHudLayer(), topBackground, showTopBackground)
        var yNext = 0f
        if (showTopBackground) {
            topBackground.setX(0f)
            topBackground.setY(0f)
            getTopBackground().setSize(this.width, insetTop)
            yNext += insetTop
        }
        val header = getHeader()
        getHeader().setInsetTop(insetTop)
        val showHeader = stage.isNarrow() && getLayoutMode() != 2
        header.setVisible(showHeader)
        if (showHeader) {
            header.setX(0f)
            header.setY(floor(yNext.toDouble()).toFloat())
            // Header height is the top inset plus 56 density units, floored; with inset 48 and
            // density 2 that is 160.
            header.setSize(width, floor(insetTop + density.toDouble() * 56.0).toFloat())
            yNext += header.height
        }

        val showToolbar = getLayoutMode() != 2
        val toolbarView = getToolbarController().getView()
        toolbarView.setVisible(showToolbar)
        if (showToolbar) {
            toolbarView.setEnabled(isUiEnabled())
            // The toolbar must be validated after its width is set, so that its height is known
            // before `yNext` moves past it.
            getToolbarController().getTimeline().setFullMode(stage.isNarrow())
            toolbarView.setWidth(width)
            toolbarView.validate()
            toolbarView.setX(0f)
            toolbarView.setY(floor(yNext.toDouble()).toFloat())
            yNext += toolbarView.height
        }

        val showTimeline = stage.isNarrow() && getLayoutMode() != 2
        val timelineView = getTimelineController().getView()
        timelineView.setVisible(showTimeline)
        if (showTimeline) {
            timelineView.setEnabled(isUiEnabled())
            timelineView.setWidth(width)
            timelineView.validate()
            timelineView.setX(0f)
            timelineView.setY(floor(yNext.toDouble()).toFloat())
            yNext += timelineView.height
        }
        // In layout mode 2 the chimney starts one screen width above the bottom, for example 800 −
        // 400 = 400 on a 400×800 screen; otherwise it starts below the top bars.
        var chimneyTop = if (getLayoutMode() == 2) height - width else yNext
        val chimneyTopInt = chimneyTop.toInt()
        var yNext2 = (gap + chimneyTop).toInt()
        val chimneyWidgetListViewComponent = getChimneyController().getListView()
        // On first layout the list is inserted into the content layer at the index the under layer
        // has in the HUD layer.
        if (chimneyWidgetListViewComponent.parent == null) {
            val indexUnderShutter = getHudLayer().children.indexOf(getUnderLayer())
            DisplayUtil.setChildVisibleAt(getContentLayer(), chimneyWidgetListViewComponent, true, indexUnderShutter)
        }
        // A pending reset scrolls the chimney list back to its start on this pass.
        if (resetPending) {
            chimneyWidgetListViewComponent.resetScroll()
        }
        chimneyWidgetListViewComponent.setVisible(true)
        chimneyWidgetListViewComponent.setEnabled(isUiEnabled())
        // The list takes input only when not in mode 2 and enabled, and, on wide stages, only
        // while the HUD is closed.
        chimneyWidgetListViewComponent.setInteractive((!hudOpen || stage.isNarrow()) && getLayoutMode() != 2 && chimneyWidgetListViewComponent.isEnabled)
        val stripDrawHelper = chimneyWidgetListViewComponent.getStripRenderer()
        stripDrawHelper.setStripVisible(getLayoutMode() != 2)
        stripDrawHelper.update()

        val showLabels = stage.isNarrow() && hudOpen && getLayoutMode() == 0
        val verticalLabelsLayer = getChimneyController().getLabelsLayer()
        verticalLabelsLayer.setLabelsVisible(showLabels)
        verticalLabelsLayer.validate()
        chimneyWidgetListViewComponent.setWidth(width)
        chimneyWidgetListViewComponent.setSideMargin(margin.toInt())
        chimneyWidgetListViewComponent.validate()
        chimneyWidgetListViewComponent.setX(0f)
        chimneyWidgetListViewComponent.setY(chimneyTop + gap)

        val chimneyBottom = chimneyWidgetListViewComponent.y + chimneyWidgetListViewComponent.height
        // A collapsed list moves both the second column cursor and `chimneyTop` to its bottom
        // edge, so later widgets start below it instead of beside it.
        if (chimneyWidgetListViewComponent.isCollapsed()) {
            yNext2 = (gap + chimneyBottom).toInt()
            chimneyTop = chimneyBottom
        }
        val hudTop = if (AppFlags.isExtendedHud) {
            // With the extended HUD flag the HUD top sits 150 density units below the chimney top
            // on narrow stages and 120 on wide ones; with density 2 and chimney top 200 on a
            // narrow stage that gives 500.
            chimneyTopInt + ((if (stage.isNarrow()) 150 else 120) * density).toInt()
        } else {
            chimneyTopInt
        }
        // The offset passed to the HUD layer does not include the top inset.
        getHudLayer().setTopOffset(hudTop - insetTop)

        var buttonPanelBottom = chimneyBottom.toInt()
        var yBoundary = buttonPanelBottom.toFloat()
        var y0line: Int
        // Two cursors track the two columns: `yNext2` for the button panel and radar, `y0line` for
        // the side widgets; with right-to-left text the start values swap so the side column
        // begins at the chimney top.
        if (inspectRightToLeft) {
            val yTwoColumns = max(yNext2, (chimneyBottom + gap).toInt())
            y0line = yNext2
            yNext2 = yTwoColumns
        } else {
            y0line = (chimneyBottom + gap).toInt()
        }

        val buttonPanel = getButtonPanelController().getView()
        buttonPanel.setVisible(true)
        buttonPanel.setEnabled(isUiEnabled())
        buttonPanel.validate()
        var buttonPanelX0 = margin
        val buttonPanelYShown: Float
        if (!chimneyWidgetListViewComponent.isCollapsed()) {
            // Both branches resolve to the same y, gap plus chimney top, because the cursors were
            // swapped above to match.
            buttonPanelYShown = if (inspectRightToLeft) y0line.toFloat() else yNext2.toFloat()
            buttonPanelBottom = (buttonPanelYShown + buttonPanel.height).toInt()
            val buttonPanelBottomY = buttonPanelBottom.toFloat()
            if (buttonPanelBottomY > yBoundary) {
                yBoundary = buttonPanelBottomY
            }
        } else {
            buttonPanelYShown = yNext + gap
        }
        if (hudOpen && chimneyWidgetListViewComponent.isCollapsed()) {
            // With the HUD open and the list collapsed, the panel moves off the left edge: panel
            // width 100 and density 2 give x = −160.
            buttonPanelX0 = -buttonPanel.width - 30 * density
        } else if (inspectRightToLeft) {
            y0line = max(y0line, (buttonPanelBottom + gap).toInt())
        } else {
            yNext2 = (buttonPanelBottom + gap).toInt()
        }

        buttonPanel.setX(buttonPanelX0.toInt().toFloat())
        buttonPanel.setY(buttonPanelYShown.toInt().toFloat())
        buttonPanel.update()

        // The inspector shows in layout mode 2 or on wide stages and stays hidden on narrow stages
        // in the other modes.
        val showDayInspector = !(getLayoutMode() != 2 && stage.isNarrow())
        // The inspector is created once, and whether it is interactive is decided then, so a later
        // change of layout mode does not change it.
        if (showDayInspector && getInspector() == null) {
            val inspector = InspectorView(getContext()).apply {
                setPadding(20 * density)
            }
            inspector.setInteractive(getLayoutMode() == 0)
            if (inspector.isInteractive) {
                inspector.onAction.add(getInspectorListener())
            }
            getContentLayer().addChild(inspector)
            setInspector(inspector)
        }

        var buttonPanelRightEdge = buttonPanel.x + buttonPanel.width + margin
        var inspectorAreaY = buttonPanel.y
        // In mode 2 the inspector moves to the left margin, below the button panel, instead of
        // sitting to its right.
        if (getLayoutMode() == 2) {
            buttonPanelRightEdge = margin
            inspectorAreaY = gap + buttonPanelBottom
        }

        val inspector = getInspector()
        if (inspector != null) {
            inspector.setVisible(showDayInspector)
            if (showDayInspector) {
                inspector.setEnabled(isUiEnabled())
                inspector.setHeight(if (getLayoutMode() == 2) 38 * density else buttonPanel.height)
                val dayInspectorForecast = inspector.getForecastView()
                val forecastModes = checkNotNull(metrics.getForecastModes())
                var forecastMode = forecastModes.getCompactMode()
                // Compact forecast mode is used only on narrow stages outside mode 2; the
                // inspector is refreshed only when the mode actually changes.
                if (!stage.isNarrow() || getLayoutMode() == 2) {
                    forecastMode = forecastModes.getFullMode()
                }
                if (dayInspectorForecast.getMode() != forecastMode) {
                    dayInspectorForecast.setMode(forecastMode)
                    inspector.refresh()
                }
                inspector.validate()
                inspector.setX(floor(buttonPanelRightEdge.toDouble()).toFloat())
                inspector.setY(inspectorAreaY)
                inspector.setTopY(inspectorAreaY)
                // The inspector bottom plus gap pushes the column cursor on its side of the layout
                // and raises `yBoundary` when it is lower.
                val inspectorAreaBottom = inspectorAreaY + (inspector.height + gap)

                if (inspectRightToLeft) {
                    y0line = max(y0line, inspectorAreaBottom.toInt())
                } else {
                    yNext2 = max(yNext2, inspectorAreaBottom.toInt())
                }

                if (inspectorAreaBottom > yBoundary) {
                    yBoundary = inspectorAreaBottom
                }
                inspector.update()
            }
        }

        getSidePanel().setAllowed(!hudOpen && getSidePanel().isRequested())
        val vcc = getSidePanel()
        // Visibility is read before `setChildVisible` forces the panel visible, so a panel that
        // was just shown is positioned only on the next pass.
        val vccWasVisibleBefore = vcc.isVisible
        DisplayUtil.setChildVisible(getContentLayer(), vcc, true)
        if (vccWasVisibleBefore) {
            vcc.update()
            vcc.setX(this.width - vcc.width - margin)
            vcc.setY(y0line.toFloat())
            y0line = (vcc.y + vcc.height + gap).toInt()
        }

        val windEffectView = getEffectController().getView()
        if (windEffectView.parent == null) {
            getContentLayer().addChild(windEffectView)
        }
        val windEffectWidth = width / 2f
        // The effect view is given half the screen width and the current chimney top, which is the
        // list bottom when the list is collapsed.
        getEffectController().layout(windEffectWidth.toInt(), chimneyTop)

        // The planetarium appears only in mode 2 when the moment is not live; once created it is
        // kept and only hidden.
        val toShowPlanetarium = getLayoutMode() == 2 && !modelController.getMomentModel().moment.isLive()
        if (toShowPlanetarium && getPlanetarium() == null) {
            val planetarium = PlanetariumView()
            getContentLayer().addChild(planetarium)
            setPlanetarium(planetarium)
        }
        val planetarium = getPlanetarium()
        if (planetarium != null) {
            planetarium.setVisible(toShowPlanetarium)

            if (toShowPlanetarium) {
                val x0 = margin
                // The planetarium starts one gap below the lowest widget so far, floored, and
                // becomes the new lowest bound.
                val y0 = floor(yBoundary.toDouble() + gap).toFloat()
                planetarium.validate()
                planetarium.setX(floor(x0.toDouble()).toFloat())
                planetarium.setY(y0)
                yBoundary = y0 + planetarium.height
                planetarium.update()
            }
        }

        val radarX0 = margin
        val radarContainer = getRadarController().getView()
        getRadarController().update()
        if (radarContainer.parent == null) {
            getContentLayer().addChild(radarContainer)
        }

        radarContainer.validate()
        // The radar anchors to the right edge for right-to-left text and to the left edge
        // otherwise.
        getRadarController().setAnchorX(if (inspectRightToLeft) this.width else 0f)
        getRadarController().layout()
        val radarY = yNext2.toFloat()
        radarContainer.setY(radarY.toInt().toFloat())

        // The radar bottom plus gap is truncated to whole pixels and becomes the top of the
        // legend.
        val radarLegendBottom = (radarY + (radarContainer.height + gap)).toInt().toFloat()
        if (radarLegendBottom > yBoundary) {
            yBoundary = radarLegendBottom
        }
        val legend = getLegendBox()
        getRadarController().updateLegend()

        val listAreaBottom: Float
        // An empty legend box takes no space, so the list area ends right at the radar bottom.
        if (getLegendBox().children.isNotEmpty()) {
            legend.validate()
            legend.setX(
                if (inspectRightToLeft) {
                    this.width - legend.width - margin
                } else {
                    radarX0
                }
            )
            legend.setY(radarLegendBottom)
            listAreaBottom = legend.height + gap + radarLegendBottom
        } else {
            listAreaBottom = radarLegendBottom
        }

        getSideBar().setEnabled(isUiEnabled())
        // The debug view is attached to the side bar only with the logger flag on and outside
        // embedded mode, and it is never detached here.
        if (MpLogger.rd && !AppFlags.isEmbedded) {
            val debugSurface = getDebugView()
            if (debugSurface.parent == null) {
                getSideBar().addChild(debugSurface)
            }
        }
        val narrow = stage.isNarrow()
        val showExtraPanel = !narrow
        val extraPanel = getExtraPanel()
        // extraPanel holds the value read before setExtraPanel, so a newly created
        // extra panel is first attached on the next doLayout pass.
        if (!narrow && extraPanel == null) {
            setExtraPanel(PanelView(getContext()))
        }
        if (extraPanel != null) {
            // The extra panel is placed in the side bar at the bottom shutter's index, so it sits
            // just below the bottom shutter in drawing order.
            val bottomShutterIndex = getSideBar().children.indexOf(getBottomShutter())
            DisplayUtil.setChildVisibleAt(getSideBar(), extraPanel, showExtraPanel, bottomShutterIndex)
        }
        val topShutter = getTopShutter()
        if (topShutter.parent == null) {
            getSideBar().addChild(topShutter)
        }
        val bottomShutter = getBottomShutter()
        if (bottomShutter.parent == null) {
            getSideBar().addChild(bottomShutter)
        }
        val shutterBackgroundImage = getBackgroundImageView()
        // The background image and loading views are attached only while visible and are not
        // detached here when they become hidden.
        if (shutterBackgroundImage.isVisible && shutterBackgroundImage.parent == null) {
            getSideBar().addChild(shutterBackgroundImage)
        }
        val shutterBackgroundLoadingProgress = getLoadingView()
        if (shutterBackgroundLoadingProgress.isVisible && shutterBackgroundLoadingProgress.parent == null) {
            getSideBar().addChild(shutterBackgroundLoadingProgress)
        }

        val narrowForHour = stage.isNarrow()
        val showHour = !narrowForHour
        var hourPanel = getHourPanel()
        if (!narrowForHour && hourPanel == null) {
            // The hour panel is created on the first wide layout and kept afterwards; on narrow
            // stages it is only hidden.
            setHourPanel(createPanel(2))
            hourPanel = checkNotNull(getHourPanel())
        }
        hourPanel?.setVisible(showHour)

        val sideBar = getSideBar()
        // The side bar needs children, layout mode 0 and a window mode other than 2; in embedded
        // or preview builds it also needs the host overlay to be hidden.
        val showSideBar = getSideBar().children.isNotEmpty() && getLayoutMode() == 0 && getContext().getWindowMode() != 2 && (!AppFlags.isEmbedded && !AppFlags.isPreview || !getHost().getOverlayState().isShown())
        sideBar.setVisible(showSideBar)
        if (showSideBar) {
            sideBar.validate()
            val xShutterLayer = if (inspectRightToLeft) margin else this.width - sideBar.width - margin
            sideBar.setX(xShutterLayer)
            val ySideBar = y0line.toFloat()
            sideBar.setY(ySideBar)
            // The side bar pushes the side column down only while the HUD is open; when the HUD is
            // closed, later widgets may overlap it.
            if (getHudLayer().isOpen()) {
                y0line = (ySideBar + sideBar.height + gap).toInt()
                if (y0line.toFloat() > yBoundary) {
                    yBoundary = y0line.toFloat()
                }
            }
        }
        val stationInfoListButton = getStationController().getListButton()
        if (stationInfoListButton != null && stationInfoListButton.isVisible) {
            stationInfoListButton.setX(0f)
            stationInfoListButton.setY(y0line.toFloat())
            stationInfoListButton.setWidth(this.width)
            // The station list button spans the full width at x 0 and advances the side column by
            // its height plus gap.
            y0line += (stationInfoListButton.height + gap).toInt()
            if (y0line.toFloat() > yBoundary) {
                yBoundary = y0line.toFloat()
            }
        }
        val menuButton = getMenuController().getButton()
        if (menuButton.isVisible) {
            menuButton.setEnabled(isUiEnabled())
            if (menuButton.parent == null) {
                getContentLayer().addChild(menuButton)
            }
            menuButton.validate()
            menuButton.setX((if (inspectRightToLeft) radarX0.toInt() else (this.width - menuButton.width - margin).toInt()).toFloat())
            val yMenuButton = y0line.toFloat()
            menuButton.setY(yMenuButton)
            y0line = (yMenuButton + menuButton.height + gap).toInt()
            if (y0line.toFloat() > yBoundary) {
                yBoundary = y0line.toFloat()
            }
        }
        val infoMessageListButton = getInfoController().getView()
        if (getInfoController().isActive()) {
            if (infoMessageListButton.parent == null) {
                getContentLayer().addChild(infoMessageListButton)
            }
            infoMessageListButton.validate()
            // The info view gets a shown x and a hidden x just off screen (left of 0 for
            // right-to-left, past the right edge otherwise), and the controller moves it between
            // them; the side column cursor is not advanced after it.
            getInfoController().setShownX((if (!inspectRightToLeft) this.width - infoMessageListButton.width - margin else radarX0).toInt())
            getInfoController().setHiddenX((if (inspectRightToLeft) -infoMessageListButton.width else this.width).toInt())
            val yInfoButton = y0line.toFloat()
            infoMessageListButton.setY(yInfoButton)
            val infoButtonBottom = (yInfoButton + infoMessageListButton.height + gap).toInt().toFloat()
            if (infoButtonBottom > yBoundary) {
                yBoundary = infoButtonBottom
            }
        }
        // Wide stages use the bottom of the radar and legend area as the content bottom, and
        // narrow stages use the lowest widget overall.
        if (!stage.isNarrow()) {
            setContentBottom(listAreaBottom)
        }
        if (stage.isNarrow()) {
            setContentBottom(yBoundary)
        }
        val yBottomBar = getBottomBarY()
        val bottomBarComponent = getBottomBarController().getView()
        if (bottomBarComponent.parent == null) {
            getContentLayer().addChild(bottomBarComponent)
        }

        bottomBarComponent.setVisible(isUiEnabled())
        getBottomBarController().layout(yBottomBar)
        // Hints are placed below the bottom bar by default; when the nano monitor is shown it
        // takes that spot, and hints start at half the height or below the radar, whichever is
        // lower.
        var hintTop = yBottomBar + getBottomBarController().getView().height
        val nanoMonitorVisible = DebugOptions.isNanoMonitorVisible
        val monitor = getNanoMonitor()
        if (nanoMonitorVisible && monitor.parent == null) {
            addChild(monitor)
        }
        monitor.setVisible(nanoMonitorVisible)
        if (nanoMonitorVisible) {
            monitor.validate()
            hintTop = max(radarLegendBottom + gap, height / 2f)
            monitor.setY(hintTop)
        }

        // The HUD layer's height is the lowest widget bottom, so its size follows the content
        // placed above.
        getHudLayer().setSize(this.width, yBoundary)

        val currentCard = getHost().getLandscapeHost().getCurrentCard()
        val showBetweenViews = landscapeManifest.toOverlayCopyrightBar && (currentCard == null || currentCard is WebCard)
        getCopyrightBar().setVisible(stage.isNarrow() && UiOptions.toShowCopyrightBar && !CoreOptions.isCopyrightHidden() && !AppFlags.isEmbedded && !AppFlags.isPreview && getLayoutMode() == 0)
        getCopyrightBar().setOverlay(showBetweenViews)
        val insetBottom = getContext().getInsets().getInsetBottom()
        bottomOffset = 0f
        val betweenViewsCopyrightBarVisible = insetBottom != 0 && getLayoutMode() == 0
        DisplayUtil.setChildVisible(this, getBottomBar(), betweenViewsCopyrightBarVisible)

        if (betweenViewsCopyrightBarVisible) {
            val alpha = if (showBetweenViews) getCopyrightBar().getBackgroundAlpha() else 1f
            val betweenViewsSolidBack = getBottomBar()
            betweenViewsSolidBack.setX(0f)
            val betweenViewsCopyrightBarHeight = insetBottom.toFloat()
            betweenViewsSolidBack.setY(height - betweenViewsCopyrightBarHeight)
            betweenViewsSolidBack.setSize(this.width, betweenViewsCopyrightBarHeight)
            betweenViewsSolidBack.setAlpha(alpha)
            betweenViewsSolidBack.setColor(0)
            bottomOffset = betweenViewsCopyrightBarHeight
        }
        bottomOffset += getHost().getSafeAreaBottom().toFloat()

        val betweenViewsCopyrightBar = getCopyrightBar()
        if (betweenViewsCopyrightBar.isVisible) {
            val copyrightHeight = 20 * density
            // An overlay bar is 60 density units tall but only 20 units are added to
            // `bottomOffset`, so the rest of it overlaps the content above.
            betweenViewsCopyrightBar.setHeight(if (showBetweenViews) 60 * density else copyrightHeight)

            if (betweenViewsCopyrightBar.parent == null) {
                addChild(betweenViewsCopyrightBar)
            }
            betweenViewsCopyrightBar.setEnabled(isUiEnabled())
            betweenViewsCopyrightBar.setWidth(width)
            betweenViewsCopyrightBar.validate()
            betweenViewsCopyrightBar.setX(0f)
            // The bar sits directly above the inset strip and safe area; for example height 800,
            // bar 40 and offset 48 put it at y 712.
            betweenViewsCopyrightBar.setY(floor((height - betweenViewsCopyrightBar.height - bottomOffset).toDouble()).toFloat())
            bottomOffset += copyrightHeight
        }
        bottomOffset += getBottomMargin().toFloat()

        if (getHintController().isEnabled()) {
            val hint = getHintController().getView()
            if (hint.isVisible) {
                if (hint.parent == null) {
                    addChild(hint)
                }
                if (hint.isVisible) {
                    hint.validate()
                    val hintX = (windEffectWidth - hint.width / 2f).toInt().toFloat()
                    // a quarter of the way down the free space under the bottom bar
                    val hintY = (height - bottomOffset - hintTop - hint.height) * 1 / 4f + hintTop
                    val minHintY = hintTop + gap
                    // The hint never rises above one gap below `hintTop`, even when there is
                    // little or no free space below it.
                    val yHint = if (hintY <= minHintY) minHintY else hintY
                    hint.setX(hintX)
                    hint.setY(yHint.toInt().toFloat())
                }
            } else {
                hint.parent?.removeChild(hint)
            }
        }

        val viewTop = 0f
        val viewBottom = viewTop + height
        val bottomY0 = viewBottom - bottomOffset

        // The banner shows only with the banner option on and the UI enabled, and it also needs
        // ads not blocked on wide stages.
        val showNowcastBanner = !(AdsState.isBlocked() && !stage.isNarrow() || !CoreOptions.getBanner().isEnabled || !isUiEnabled())
        val nowcastBanner = getBanner()
        if (showNowcastBanner && nowcastBanner.parent == null) {
            addChild(nowcastBanner)
            // `start` is called only when the banner is first attached, not on every pass.
            getBanner().start()
        }
        nowcastBanner.setVisible(showNowcastBanner)
        if (showNowcastBanner) {
            nowcastBanner.validate()
            nowcastBanner.setY(bottomY0 - nowcastBanner.height)
        }

        val snackbarHost = getToastBox()
        val snackbarBottom = viewBottom - bottomOffset
        if (getToastBox().children.isNotEmpty()) {
            snackbarHost.validate()
            // The toast box sits one gap above the bottom offset and spans the width minus a
            // margin on each side.
            snackbarHost.setY(snackbarBottom - (snackbarHost.height + gap))
            snackbarHost.setX(margin)
            snackbarHost.setWidth(width - margin * 2f)
        }

        // On narrow stages the side menu starts 260 density units from the left; its width is
        // capped at 273 units.
        val sideMenuLeft = if (stage.isNarrow()) 260 * density else 0f
        getSideMenu().setLeftOffset(sideMenuLeft)
        getSideMenu().setMaxWidth((273 * density).toInt())

        val t = getLandscapeController().getView()

        val vpWidth = this.width - 0
        var vpHeight = height.toInt() - viewTop * 2f
        if (getLayoutMode() == 0) vpHeight -= bottomOffset
        t.setBottomY((height - bottomOffset).toInt())
        val viewLeft = 0f + viewTop
        t.setBounds(viewLeft, viewLeft, vpWidth, if (!showBetweenViews) vpHeight else height)
        t.apply()
        // The clip rect is set after `apply`, so it uses the landscape view's updated size.
        t.setClipRect(Rectangle(0f, 0f, t.width, t.height))

        // Runs the thread controller's queued work at this point in the pass, before the overlay
        // bounds are set.
        threadController.runQueue()
        val overlay = overlayView
        if (overlay != null) {
            overlay.setBounds(0f, 0f, vpWidth, vpHeight)
        }

        val bottomShade = getBottomShade()
        // The bottom shade goes with the banner and covers the lowest 82 density units of the
        // landscape view, filled using colour value 0 at alpha 1.
        DisplayUtil.setChildVisible(this, bottomShade, showNowcastBanner)
        if (showNowcastBanner) {
            val shadeHeight = density * 82f
            ColorTransforms.setColor(bottomShade.requestColorTransform(), 0, 1f)
            bottomShade.applyColorTransform()
            bottomShade.resize(width.toInt(), shadeHeight.toInt())
            bottomShade.setX(0f)
            bottomShade.setY(t.y + t.height - shadeHeight)
        }
    }

    companion object
}
