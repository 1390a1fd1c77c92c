/*
 * Builds the whole app in onCreate in a fixed order. The models and the home location come first,
 * because the landscape info is read from the selected location. Then come the GL surface, its
 * renderer and the stage, the phone screen holding the village landscape, and last the creatures,
 * which need the landscape's arena. onResume starts the GL controller and cloud play, and onPause
 * stops them. onDestroy disposes the screen, seasonal actions, landscape, water, stage and view.
 * Every lateinit field is set in onCreate, so the other callbacks rely on it having run.
 */
package app

import android.app.Activity
import android.os.Bundle
import app.bunny.BunnySpawner
import app.clouds.CumulusBox
import app.demo.cat.Cat
import app.demo.cat.CatWanderScript
import app.glview.LandscapeGlView
import app.grandpa.CoffeeActivity
import app.grandpa.Grandpa
import app.guide.HeaderController
import app.math.Vector2
import app.phone.screen.AppPhoneScreen
import app.phone.screen.ScreenContext
import app.phone.view.PhoneHost
import app.tutorial.TutorialShowcase
import app.viewitem.LocationParams
import app.village.VillageLandscape
import app.wallpaper.options.WallpaperOptions
import app.wallpaper.view.WallpaperStage
import app.water.GeoWavesRenderer
import app.winter.actions.SeasonalActionController
import appcontext.AppContextHolder
import billingservice.BillingServiceFactory
import common.PathLocator
import files.LocalFile
import gl.FrameBuffer
import level.VillageLevel
import lightning.LighteningBox
import location.LocationInfo
import location.LocationInfoCollection
import location.LocationManager
import menu.MainMenu
import rs.core.p
import rs.core.task.Task
import rs.lib.mp.pixi.UiTextureAtlasLoadTask
import season.SnowGroundObject
import surface.PixiGlSurfaceView
import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView
import util.Clock
import view.PhoneView
import village.dog.DogActor
import window.AppWindow
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.appdata.PurgeAppdataFilesTask
import yo.lib.mp.model.billing.BillingController
import yo.lib.mp.model.landscape.LandscapeActions
import yo.lib.mp.model.landscape.LandscapeInfo

/**
 * The app's start: the models, the GL surface with its renderer, the wallpaper stage with the
 * phone screen showing the landscape of the selected location (the village), the appdata purge
 * and the tutorial showcase. The surface's renderer plays frames while the activity is resumed.
 */
class MainActivity : Activity(), MainMenu {
    lateinit var glView: LandscapeGlView
    lateinit var stage: WallpaperStage
    lateinit var screen: AppPhoneScreen
    lateinit var landscape: VillageLandscape
    lateinit var billingController: BillingController
    lateinit var showcase: MaterialShowcaseView
    lateinit var seasonalActions: SeasonalActionController
    lateinit var clouds: CumulusBox
    /**
     * Built with the activity but initialised only in createLandscape, before drawWaves joins the
     * ticker.
     */
    val water = GeoWavesRenderer()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set before the models start and before any view is built.
        AppContextHolder.set(this)
        startModels()

        val surface = PixiGlSurfaceView(this)
        setContentView(surface)
        glView = LandscapeGlView(AppWindow(this), surface, "landscape")
        val renderer = glView.getRenderer()
        // The UI scale follows screen density, for example 2.0 on a density-2 display.
        renderer.context.device.config.setScale(resources.displayMetrics.density)
        stage = WallpaperStage(renderer)
        val uiAtlasTask = UiTextureAtlasLoadTask(renderer, PathLocator("ui/ui_atlas.png"), LocalFile("ui/ui_atlas.bin"))
        // The atlas loads asynchronously. Only a successful load hands it to the stage; a failed
        // one leaves the stage without a UI atlas.
        uiAtlasTask.onFinishCallback = Task.Callback {
            if (uiAtlasTask.isSuccess) stage.setUiAtlas(uiAtlasTask.getUiAtlas())
        }
        uiAtlasTask.start()

        // Relies on startModels having selected the home location with the village landscape. A
        // location without a landscape throws IllegalStateException here.
        val info = LandscapeInfo(checkNotNull(LocationParams().locationInfo.landscape))
        val context = ScreenContext(stage)
        screen = AppPhoneScreen(PhoneView(object : PhoneHost() {
            // Going back from the phone view finishes the activity.
            override fun goBack() = finish()
        }, context))
        context.setHeaderModel(HeaderController(screen, this, 0))
        // The screen gets the landscape info before the landscape itself is built and its view
        // added.
        screen.landscape.setLandscapeInfo(info)
        landscape = createLandscape(info)
        stage.textures.repoTask.start()
        screen.landscape.addChild(landscape.view)
        stage.addChild(screen)
        // Sized as the surface is laid out, and again whenever its size changes.
        surface.addOnLayoutChangeListener { v, _, _, _, _, _, _, _, _ ->
            stage.setSize(v.width, v.height)
            screen.setSize(v.width.toFloat(), v.height.toFloat())
            landscape.sky.setSize(v.width.toFloat(), v.height.toFloat())
        }
        glView.setScreen(screen)
        // Creatures come last, since they need the landscape's arena.
        addCreatures(landscape)

        PurgeAppdataFilesTask().start()
        showcase = TutorialShowcase.createShowcase(this, surface) { p("MainActivity, tutorial dismissed") }
        showcase.show(this)
        p("MainActivity.onCreate(), landscape=${info.id}, density=${resources.displayMetrics.density}")
    }

    /** The options tree with the wallpaper's, the home location (at the "home" setting's coordinates) selected, billing on its service. */
    private fun startModels() {
        YoModel.options.addChild(WallpaperOptions)
        YoModel.options.apply()
        // The setting reads as latitude,longitude, and the default pair is used when it is unset.
        // For example, "40.5,-3.7" gives latitude 40.5 and longitude -3.7. Fewer than two parts
        // throws on destructuring, a non-number throws NumberFormatException, and parts past the
        // second are ignored.
        val (latitude, longitude) = System.getProperty("home", "51.48,0").split(',').map { it.toDouble() }
        LocationInfoCollection.put(HOME_ID, LocationInfo().apply { setLandscape(VILLAGE); setCoordinates(latitude, longitude) })
        YoModel.locationManager.homeLocationId = HOME_ID
        // The selection points at LocationManager.HOME, while the home id is the constant
        // registered above.
        YoModel.locationManager.selectedLocationId = LocationManager.HOME
        YoModel.billingServiceFactory = BillingServiceFactory()
        billingController = BillingController()
        billingController.start()
    }

    /**
     * The village with its sky (clouds, lightning), seasonal trees with their snow ground, and
     * water drawn each frame; the weather from the "weather" setting (standing for the weather
     * service, e.g. "clouds=fair,precipitation=rain,thunder=true,wind=3"); the sun over the location.
     */
    private fun createLandscape(info: LandscapeInfo): VillageLandscape {
        val village = VillageLandscape(glView.getRenderer(), info, "assets://${info.id}")
        // Each comma item splits at its first '=' into name and value; an item without '=' maps
        // its text to itself. For example, "clouds=fair,wind=3" gives clouds fair, wind 3, thunder
        // false and no precipitation.
        val weather = System.getProperty("weather", "").split(',').associate { it.substringBefore('=') to it.substringAfter('=') }
        village.context.setClouds(weather["clouds"] ?: "clear")
        village.context.setThunder(weather["thunder"] == "true")
        // A wind value that is not a number throws NumberFormatException; no value gives 0.
        village.context.model.weather.wind = weather["wind"]?.toFloat() ?: 0f
        // Temperature is passed as NaN; only the precipitation comes from the setting.
        village.context.weather.set(Float.NaN, weather["precipitation"])
        // Cloud images load only when the sky is not clear. Three are laid out, and the box joins
        // the sky either way.
        clouds = CumulusBox(village.sky).apply { if (village.context.model.weather.sky.clouds != "clear") loadClouds("landscape/sky/cumulus", 3) }
        village.sky.add(clouds)
        village.sky.add(LighteningBox(village.sky))
        village.seasonBook.add(SnowGroundObject("ground", 500f).apply { snowInWinter = true })
        LocationParams().locationInfo.let { village.context.astro().setLocation(it.latitude, it.longitude) }
        // The water is initialised, its shader set and its frames loaded before drawWaves joins
        // the ticker.
        water.init(village.renderer, FrameBuffer())
        water.updateShader(emptySet())
        water.loadFrames(village.renderer, "landscape/water/waves")
        village.renderer.ticker.onTick.add(::drawWaves)
        // Preloading is started before the landscape starts.
        village.preload().start()
        village.start()
        return village
    }

    /**
     * Adds the village's creatures, once its view is on the stage: the bunny
     * spawner, the cats (the second one for their fights) with the UFO, the dog, grandpa at his
     * coffee, and the seasonal action controller.
     */
    private fun addCreatures(village: VillageLandscape) {
        val arena = village.getArena()
        BunnySpawner().apply { init(village); start() }
        // Each cat is bound to its own level: the first to the bench, the second to the tree.
        val cat = Cat(arena).apply { setLevelId(VillageLevel.Id.BENCH) }
        arena.secondCat = Cat(arena).apply { setLevelId(VillageLevel.Id.TREE) }
        val dog = DogActor(arena)
        val grandpa = Grandpa(arena)
        // Every actor is added to the arena first, then loaded asynchronously, and activated only
        // when its load completes.
        for (actor in listOf(cat, arena.secondCat!!, arena.ufo, dog, grandpa)) {
            arena.addActor(actor)
            actor.loadAsync { it.activate() }
        }
        cat.runScriptLoaded(CatWanderScript(cat))
        dog.requestIdleScript()
        grandpa.runScriptLoaded(CoffeeActivity())
        // Replaces the manifest's actions with one "village" category holding one action per name
        // in VILLAGE_ACTIONS.
        village.info.manifest.actions = LandscapeActions(listOf(LandscapeActions.Category("village", VILLAGE_ACTIONS.map { LandscapeActions.Action(it) })))
        seasonalActions = SeasonalActionController(village).apply { init() }
    }

    /** The waves at the landscape's time (one unit is 64 s of clock) in the weather's wind. */
    private fun drawWaves(deltaMs: Long) {
        // The phase runs from 0 to 1 over each 64 s. For example, a clock of 100,000 ms gives
        // 36,000 / 64,000 = 0.5625. The wind sets only the x of the vector.
        water.draw(floatArrayOf(1f, 1f, 1f), Clock.now() % 64_000L / 64_000f, Vector2(landscape.context.model.weather.wind, 0f))
    }

    override fun open(style: Int) {
        p("MainActivity, main menu opened, style=$style")
    }

    /** Key presses go to the stage; its answer (whether it used the key) is the activity's. */
    override fun onKeyDown(keyCode: Int, event: android.view.KeyEvent): Boolean =
        stage.handleEvent(rs.lib.mp.pixi.KeyEvent(keyCode), event.eventTime) || super.onKeyDown(keyCode, event)

    override fun onResume() {
        super.onResume()
        glView.getController().start()
        clouds.setPlay(true)
    }

    override fun onPause() {
        // Stopped before super.onPause, the reverse of the order in onResume.
        glView.getController().stop()
        clouds.setPlay(false)
        super.onPause()
    }

    override fun onDestroy() {
        screen.dispose()
        seasonalActions.dispose()
        landscape.dispose()
        // Removes the tick listener added in createLandscape before the water it draws is
        // released.
        landscape.renderer.ticker.onTick.remove(::drawWaves)
        water.release(true)
        stage.dispose()
        glView.dispose()
        super.onDestroy()
    }

    companion object {
        private const val HOME_ID = "home"
        private const val VILLAGE = "landscape/village"

        /** The village's actions that the seasons show or hide: its creatures' snow plays. */
        private val VILLAGE_ACTIONS = listOf("snowman", "dog_under_snow", "cat_under_snow")
    }
}
