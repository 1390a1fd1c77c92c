/*
 * Tests AppPhoneScreen on a Robolectric stage at pixel scale 2. The show helper wires a header
 * model, sizes the stage and screen, and renders one frame to run layout. The tests then read the
 * positions and visibility of the HUD pieces. The narrow test and the wide test split on the
 * screen's width in dp. The last test follows the debug-rendering flag from the options through
 * the stage's frame loop. LayoutDebug and CoreOptions are global, so tearDown resets them after
 * every test.
 */
package app.phone.screen

import android.os.Looper
import app.guide.HeaderController
import app.phone.view.PhoneHost
import app.wallpaper.view.WallpaperStage
import core.LayoutDebug
import menu.MainMenu
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import rs.lib.mp.pixi.DisplayObjectContainer
import rs.lib.mp.pixi.Renderer
import view.PhoneView
import yo.core.options.CoreOptions
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.landscape.LandscapeInfo

@RunWith(RobolectricTestRunner::class)
class AppPhoneScreenTest {
    /**
     * Scale 2 makes every dp value in the assertions below twice as many pixels.
     */
    private val renderer = Renderer().also { it.context.device.config.setScale(2f) }
    private val stage = WallpaperStage(renderer)
    /**
     * The top inset is 24 px and the bottom inset is 48 px; the expected y values below start from
     * these.
     */
    private val context = ScreenContext(stage).apply {
        getInsets().setInsetTop(24f)
        getInsets().setInsetBottom(48)
    }
    /**
     * Collects the style of each menu open call, so the menu button test can see which style a tap
     * sends.
     */
    private val menuStyles = mutableListOf<Int>()
    private val screen = AppPhoneScreen(PhoneView(object : PhoneHost() {
        override fun goBack() {}
    }, context))

    /**
     * The header model has to be set before the first layout. The frame at the end is what runs
     * the layout that the tests then read.
     */
    private fun show(width: Int, height: Int) {
        context.setHeaderModel(HeaderController(screen, object : MainMenu {
            override fun open(style: Int) {
                menuStyles.add(style)
            }
        }, 0))
        screen.landscape.setLandscapeInfo(LandscapeInfo("village"))
        stage.setSize(width, height)
        stage.addChild(screen)
        screen.setSize(width.toFloat(), height.toFloat())
        renderer.frame(stage)
    }

    /**
     * The debug LineShapes are grandchildren of the screen, so this looks one level inside its
     * container children.
     */
    private fun lines(): List<LineShape> = screen.children.filterIsInstance<DisplayObjectContainer>()
        .flatMap { it.children }.filterIsInstance<LineShape>()

    @After
    fun tearDown() {
        LayoutDebug.setEnabled(false)
        CoreOptions.setDebugMode(false)
        YoModel.options.apply()
    }

    @Test
    fun initChildrenBuildsTheHudAndDisposeTearsItDown() {
        show(1080, 2340)
        val hud = screen.getHudLayer()
        // The HUD's first three children must be the under layer, the header and the content
        // layer, in that order.
        assertEquals(listOf(screen.getUnderLayer(), screen.getHeader(), screen.getContentLayer()), hud.children.take(3))
        val content = screen.getContentLayer().children
        assertTrue(content.containsAll(listOf(screen.getToolbarController().getView(),
            screen.getTimelineController().getView(), screen.getButtonPanelController().getView(), screen.getSideBar())))
        assertSame(screen.getTimelineController().getView(), screen.getToolbarController().getTimeline())
        assertTrue(screen.children.containsAll(listOf(screen.getLegendBox(), screen.getToastBox())))
        assertFalse(screen.getSidePanel().isVisible)
        assertTrue(hud.isOpen())
        val menuButton = screen.getMenuController().getButton()
        assertTrue(menuButton.onAction.hasListener(screen.getTapListener()))
        // A tap on the menu button goes through the screen's tap listener and opens the menu with
        // style 2.
        menuButton.handleAction()
        assertEquals(listOf(2), menuStyles)

        // Dispose must free the views and remove both listeners from the button, the side bar and
        // the side panel.
        screen.dispose()
        assertTrue(screen.getHeader().isDisposed)
        assertTrue(screen.getToolbarController().getView().isDisposed)
        assertTrue(screen.getChimneyController().getListView().isDisposed)
        assertTrue(menuButton.isDisposed)
        assertFalse(menuButton.onAction.hasListener(screen.getTapListener()))
        assertFalse(screen.getSideBar().onAction.hasListener(screen.getTapListener()))
        assertFalse(screen.getSidePanel().onVisibleChange.hasListener(screen.getVisibilityListener()))
        // Drains work that was posted to the main looper, so none of it runs after the test ends.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun narrowLayoutStacksHeaderToolbarTimelineAndChimneyWithDebugLines() {
        LayoutDebug.setEnabled(true)
        show(1080, 2340) // 540 dp wide at density 2: narrow
        val header = screen.getHeader()
        assertTrue(header.isVisible)
        assertEquals(136f, header.height) // floor(24 + 2 * 56)
        assertNull(screen.getTopBackground().parent)
        assertEquals(136f, screen.getToolbarController().getView().y)
        val timeline = screen.getTimelineController().getView()
        assertTrue(timeline.isVisible)
        // The timeline sits right under the toolbar: 136 + 96 (48 dp) = 232.
        assertEquals(232f, timeline.y)
        assertEquals(328f, screen.getChimneyController().getListView().y) // 312 + 8 dp
        assertEquals(288f, screen.getHudLayer().getTopOffset()) // chimney top 312 - inset 24
        // In the narrow layout no inspector is built.
        assertEquals(32f, screen.getButtonPanelController().getView().x)
        assertNull(screen.getInspector())
        assertEquals(440f, screen.getRadarController().getView().y) // panel bottom 424 + gap
        // Bottom: a 48 px inset strip, then the 20 dp copyright bar above it.
        assertEquals(2292f, screen.getBottomBar().y)
        assertEquals(2252f, screen.getCopyrightBar().y)
        val landscape = screen.landscape
        assertEquals(2252f, landscape.height)
        assertEquals(2252, landscape.getBottomY())
        assertEquals(2252f, landscape.clipRect.height)
        assertEquals(2152f, screen.getBanner().y) // 2340 - 88 - 50 dp
        assertEquals(2088f, screen.getBottomShade().y) // landscape bottom - 82 dp

        // The lines: inset + 287 dp, and the landscape top from the previous pass's bottom offset.
        val lines = lines()
        assertEquals(2, lines.size)
        // 24 + 287 × 2 = 598.
        assertEquals(598f, lines[0].getStart().getCoords()[1])
        assertEquals(2340f - 1080f * 0.45533153f, lines[1].getStart().getCoords()[1], 0.01f)
        screen.invalidate()
        renderer.frame(stage)
        assertEquals(2340f - 88f - 1080f * 0.45533153f, lines[1].getEnd().getCoords()[1], 0.01f)
    }

    @Test
    fun wideLayoutPutsTheTopBackgroundAndInspectorInAndNoDebugLines() {
        show(2400, 1080) // 1200 dp wide: wide
        // Only the wide layout puts the top background into the HUD, and it is the height of the
        // 24 px inset.
        assertSame(screen.getHudLayer(), screen.getTopBackground().parent)
        assertEquals(24f, screen.getTopBackground().height)
        assertFalse(screen.getHeader().isVisible)
        // With the header hidden, the toolbar starts right at the inset.
        assertEquals(24f, screen.getToolbarController().getView().y)
        assertFalse(screen.getTimelineController().getView().isVisible)
        assertEquals(136f, screen.getChimneyController().getListView().y) // 24 + 48 dp + 8 dp
        val inspector = screen.getInspector()!!
        assertTrue(inspector.isVisible)
        assertEquals(352f, inspector.x) // panel 32 + 288 + 32
        // The inspector's forecast shows the FULL mode.
        assertEquals(ForecastModes.FULL, inspector.getForecastView().getMode())
        assertFalse(screen.getCopyrightBar().isVisible)
        assertEquals(1032f, screen.landscape.height) // 1080 - inset 48
        // LayoutDebug stays off in this test, so no lines are drawn.
        assertTrue(lines().isEmpty())
    }

    @Test
    fun optionsChangesReachDebugRenderingOnTheStageThread() {
        show(1080, 2340)
        val hud = screen.getHudLayer()
        assertTrue(hud.isDebugEnabled()) // debug mode is on until the options are read
        // Idling the main looper does not change the flag; only a stage frame applies the options
        // that have been read.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(hud.isDebugEnabled())
        renderer.frame(stage)
        assertFalse(hud.isDebugEnabled())

        // Changing the debug option takes effect on the next stage frame, not at apply.
        CoreOptions.setDebugMode(true)
        YoModel.options.apply()
        assertFalse(hud.isDebugEnabled())
        renderer.frame(stage)
        assertTrue(hud.isDebugEnabled())

        // With the UI disabled, debug rendering turns off after the next layout and frame, even
        // though the debug option is still on.
        context.isUiEnabled = false
        screen.invalidate()
        renderer.frame(stage)
        assertFalse(hud.isDebugEnabled())
    }
}
