/*
 * Checks the guide UI on a wallpaper stage with a small icon atlas: the back button's icon and
 * tap, the header's more button with its badge and menu, and tooltip guides on screen buttons. A
 * tap is two pointer events at one point, sent to the stage. Work posted to the main looper runs
 * only when idleMainThread is called. setUp clears the purchase. tearDown clears the remote config
 * keys, the selected billing service and the iOS style that the tests change.
 */
package app.guide

import android.os.Looper
import app.phone.screen.BaseScreen
import app.phone.screen.ScreenButton
import app.phone.screen.ScreenController
import app.phone.view.ScreenHost
import app.phone.view.ScreenView
import app.wallpaper.view.WallpaperStage
import appcontext.AppContextHolder
import billingservice.BillingServiceFactory
import billingservice.Subscription
import fb.MpFbTextureAtlas
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import menu.MainMenu
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import rs.core.event.EventListener
import rs.lib.mp.gl.ui.AlphaSkin
import rs.lib.mp.pixi.BaseTexture
import rs.lib.mp.pixi.ColorBox
import rs.lib.mp.pixi.PointerEvent
import rs.lib.mp.pixi.Renderer
import rs.lib.mp.pixi.TextureImage
import rs.lib.mp.pixi.UiAtlas
import rs.lib.mp.ui.Tooltip
import settings.Options
import store.StoreInfo
import store.StoreType
import yo.core.options.DevOptions
import yo.core.options.GeneralOptions
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.billing.BillingController
import java.time.Duration
import java.time.Instant

@RunWith(RobolectricTestRunner::class)
class GuideTest {
    private val renderer = Renderer()
    private val stage = WallpaperStage(renderer)
    private val screen = BaseScreen()
    private val icons = listOf("ic_arrow_back", "ic_arrow_back_ios", "ic_more_vert_white_24dp")
    private val menuStyles = mutableListOf<Int>()
    private val config = YoModel.remoteConfig

    @Before
    fun setUp() {
        // Three 8 by 8 regions side by side, so icon i sits at x = 8 × i: 0, 8 and 16.
        val regions = icons.mapIndexed { i, n -> """{"name": "$n", "x": ${i * 8}, "y": 0, "width": 8, "height": 8}""" }
        val json = Json.parseToJsonElement("""{"properties": {"reserved": 0}, "regions": [${regions.joinToString()}]}""")
        stage.setUiAtlas(UiAtlas(BaseTexture(renderer.textureManager), MpFbTextureAtlas(json.jsonObject), 0))
        stage.addChild(screen)
        YoModel.billingModel.purchase = null
    }

    @After
    fun tearDown() {
        stage.dispose()
        for (key in listOf("sale_mode", "sale_feature_id", "billing_sdk_shutdown", "year_sku")) config[key] = null
        YoModel.billingModel.selectedServiceId = null
        Options.setIosStyle(false)
    }

    private fun tap(x: Float, y: Float) {
        stage.dispatchRsEvent(PointerEvent(0, x, y, 1), 0)
        stage.dispatchRsEvent(PointerEvent(1, x, y, 1), 0)
    }

    private fun idleMainThread() = shadowOf(Looper.getMainLooper()).idle()

    /** A header on the screen, its more button set up at a frame, after the main-thread and stage-thread posts. */
    private fun header(): Header {
        val menu = object : MainMenu {
            override fun open(style: Int) {
                menuStyles += style
            }
        }
        // The menu records every style it is opened with.
        val header = Header(HeaderController(screen, menu, 0))
        screen.addChild(header)
        renderer.frame(stage)
        idleMainThread()
        renderer.frame(stage)
        return header
    }

    private fun skin(header: Header) = header.moreButton.getSkin() as AlphaSkin

    @Test
    fun backButtonTapGoesBackWithTheIosOrPlainIcon() {
        var backs = 0
        val view = ScreenView(object : ScreenHost {
            override fun goBack() {
                backs++
            }
        })
        fun iconX(button: BackButton) = button.children.filterIsInstance<TextureImage>().single().getRegion().rect.x
        // The default style uses the first region, at x 0; the iOS style uses the second, at x 8.
        assertEquals(0f, iconX(BackButton(view)), 0f)
        Options.setIosStyle(true)
        val button = BackButton(view).apply { setSize(48f, 48f) }
        assertEquals(8f, iconX(button), 0f)
        screen.addChild(button)
        // (10, 10) falls inside the 48 by 48 button at the screen's origin.
        tap(10f, 10f)
        assertEquals(1, backs)
    }

    @Test
    fun tapHidesTheBadgeAtOnceAndOpensTheMenuOnTheMainThread() {
        // A sale whose feature id has not been seen makes the badge show.
        config["sale_mode"] = true
        config["sale_feature_id"] = "sale_tap"
        val header = header()
        assertTrue(skin(header).isBadgeVisible())
        assertEquals(48f, header.moreButton.height, 0f)
        tap(10f, 10f)
        // The badge hides at the tap, but the menu opens only once the main looper idles, with
        // style 2.
        assertFalse(skin(header).isBadgeVisible())
        assertEquals(emptyList<Int>(), menuStyles)
        idleMainThread()
        assertEquals(listOf(2), menuStyles)
    }

    @Test
    fun badgeShowsForAnUnseenSaleWhileFreeOrRedWhileASdkUpgradeIsDue() {
        // Sets the app context, billing factory, store and year sku, then starts the controller
        // that the badge rules read.
        AppContextHolder.set(RuntimeEnvironment.getApplication())
        YoModel.billingServiceFactory = BillingServiceFactory()
        StoreInfo.store = StoreType.PLAY_STORE
        config["year_sku"] = "unlimited_yearly"
        val billing = BillingController().apply { start() }
        // Builds a fresh header for each probe, reads the badge colour from its skin's first
        // child, or null when hidden, and then disposes the header.
        fun badge(): Int? {
            val header = header()
            val skin = skin(header)
            val color = if (skin.isBadgeVisible()) (skin.getChildAt(0) as ColorBox).color else null
            header.dispose()
            screen.removeChild(header)
            return color
        }
        // With no sale configured there is no badge.
        assertNull(badge())
        config["sale_mode"] = true
        config["sale_feature_id"] = "sale_rules"
        // Nothing bought on the billing stand-in, so the licence is free and the sale badge shows.
        val sale = badge()
        assertNotSame(0xAA0000, sale)
        assertTrue(sale != null)
        // Disallowing sale offers hides the badge.
        GeneralOptions.setSaleOfferAllowed(false)
        assertNull(badge())
        GeneralOptions.setSaleOfferAllowed(true)
        // A yearly subscription, picked up by requestPurchases, hides the sale badge; it is
        // removed again afterwards.
        billing.service.purchase = Subscription("unlimited_yearly")
        billing.requestPurchases(null, true)
        assertNull(badge())
        billing.service.purchase = null
        billing.requestPurchases(null, true)
        // Once the sale feature is seen, the badge stays hidden even though nothing is bought.
        GeneralOptions.setFeatureSeen("sale_rules")
        assertNull(badge())

        // With a billing service selected and its shutdown 40 days away, no badge shows.
        YoModel.billingModel.selectedServiceId = "rustore"
        config["billing_sdk_shutdown"] = Instant.now().plus(Duration.ofDays(40)).toString()
        assertNull(badge())
        // Forcing the shutdown shows the 0xAA0000 badge.
        DevOptions.setBillingShutdownForced(true)
        assertEquals(0xAA0000, badge())
        DevOptions.setBillingShutdownForced(false)
        // A shutdown 10 days away shows it without forcing.
        config["billing_sdk_shutdown"] = Instant.now().plus(Duration.ofDays(10)).toString()
        assertEquals(0xAA0000, badge())
    }

    /**
     * A 40 by 40 button at (100, 100), whose default action counts its runs.
     */
    private fun guidedButton(onDefault: () -> Unit) = ScreenButton(ScreenController(screen), onDefault).apply {
        setSize(40f, 40f)
        x = 100f
        y = 100f
        screen.addChild(this)
    }

    /**
     * Each guide event appends its action code to the list.
     */
    private fun guide(button: ScreenButton, actions: MutableList<Int>) = TooltipGuide(button, null).apply {
        setText("Tap here")
        events.add(EventListener<TooltipGuide.GuideEvent> { actions += it.action })
        show()
    }

    @Test
    fun tooltipGoesUnderAVisibleButtonNearTheTop() {
        // With the button at y 20, near the top, the tooltip goes under it at y 60: 20 plus the 40
        // height.
        val button = guidedButton {}.apply { y = 20f }
        guide(button, mutableListOf())
        val tooltip = screen.children.filterIsInstance<Tooltip>().single().apply { validate() }
        assertEquals(60f, tooltip.y, 0f)
    }

    @Test
    fun guideReportsOneOnHideAndTwoOnAButtonTap() {
        var defaults = 0
        val button = guidedButton { defaults++ }
        val actions = mutableListOf<Int>()
        val guide = guide(button, actions)
        val tooltip = screen.children.filterIsInstance<Tooltip>().single()
        assertEquals("Tap here", tooltip.text)
        assertEquals(1, tooltip.state)
        assertTrue(button.isHighlighted)
        assertSame(guide, button.getGuide())

        // Hiding reports 1, disposes the tooltip, unhighlights the button, restores its default
        // action and clears its guide.
        guide.hide()
        assertEquals(listOf(1), actions)
        assertTrue(tooltip.isDisposed)
        assertFalse(button.isHighlighted)
        assertSame(button.defaultAction, button.action)
        assertNull(button.getGuide())

        guide(button, actions)
        // A tap on the button reports 2 and also runs its default action once.
        tap(110f, 110f)
        assertEquals(listOf(1, 2), actions)
        assertEquals(1, defaults)
    }

    @Test
    fun outsideTapHidesTheGuideOrWithCloseActionTwoOnlyTheTooltip() {
        var defaults = 0
        val button = guidedButton { defaults++ }
        val actions = mutableListOf<Int>()
        guide(button, actions)
        // A tap outside the button hides the guide and reports 1.
        tap(5f, 5f)
        assertEquals(listOf(1), actions)

        // With close action 2, an outside tap only hides the tooltip and reports nothing; the
        // button tap then ends the guide with 2 and removes the tooltip.
        val guide = guide(button, actions).apply { closeAction = 2 }
        tap(5f, 5f)
        assertEquals(listOf(1), actions)
        assertFalse(screen.children.filterIsInstance<Tooltip>().single().isVisible)
        tap(110f, 110f)
        assertEquals(listOf(1, 2), actions)
        assertEquals(1, defaults)
        assertNull(button.getGuide())
        assertEquals(0, screen.children.filterIsInstance<Tooltip>().size)
        guide.closeAction = 1
    }
}
