/*
 * Robolectric tests for the village landscape's season book, which shows a season's tree either
 * read from the bundled assets or downloaded from an appdata server. Without serveFromFolder the
 * tree is read from disk at start. With it, the server is a temporary copy of the assets: the load
 * needs a frame, a child named landscapeStub stays up until the downloaded tree has faded in, and
 * the downloaded files are marked in the appdata repository. Clock.heldMs freezes time and
 * Clock.offsetMs moves it, so fades and the preload timeout advance only as the tests step them.
 */
package season

import app.village.VillageLandscape
import appcontext.AppContextHolder
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import platform.Threads
import rs.lib.mp.pixi.DisplayObjectContainer
import rs.lib.mp.pixi.Renderer
import rs.lib.mp.pixi.Stage
import time.Timer
import time.TimeUtils
import util.Clock
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.appdata.AppdataServer
import yo.lib.mp.model.appdata.PurgeAppdataFilesTask
import yo.lib.mp.model.landscape.LandscapeInfo
import java.io.File
import java.nio.file.Files
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class SpriteTreeSeasonBookTest {
    /**
     * Runs before the field initialisers below, so the landscape is built with the clock already
     * held.
     */
    init { Clock.heldMs = System.currentTimeMillis() }
    private val renderer = Renderer()
    private val stage = object : Stage(renderer) {}
    private val landscape = VillageLandscape(renderer, LandscapeInfo("landscape/village"), "landscape/village")
    private val book = landscape.seasonBook

    init {
        AppContextHolder.set(RuntimeEnvironment.getApplication())
        stage.addChild(landscape.view)
    }

    @After
    fun tearDown() {
        landscape.dispose()
        stage.dispose()
        // Clock is shared state, so it is reset after each test.
        Clock.offsetMs = 0
        Clock.heldMs = null
    }

    private fun container() = book.displayObject as DisplayObjectContainer

    private fun stub() = container().getChildByNameOrNull("landscapeStub")

    /** A server folder holding the village's summer and winter files, as the appdata root. */
    private fun serveFromFolder() {
        val root = Files.createTempDirectory("appdata").toFile()
        File("src/main/assets/landscape/village").copyRecursively(File(root, "landscape/village"))
        AppdataServer.rootUrl = root.toURI().toString()
        book.setLandscape(landscape, 0)
    }

    @Test
    fun theSeasonTreeIsReadFromDiskAndSwappedOnSeasonChange() {
        // With nothing served, the summer tree is in place right after start, with no stub and no
        // frame.
        landscape.preload().start()
        landscape.start()
        assertNull(stub())
        val summer = book.content as DisplayObjectContainer
        assertSame(container(), summer.parent)
        assertNotNull(summer.getChildByNameOrNull("ground"))
        assertEquals("summer", book.seasonId)
        // Files read from disk are not marked as appdata in use.
        val idle = LinkedBlockingQueue<Unit>()
        // A marker posted to the background thread, waited for up to 10 s, gives earlier
        // background work a chance to run before the repository is read.
        Threads.getBackground().post { idle.add(Unit) }
        idle.poll(10, TimeUnit.SECONDS)
        assertTrue(YoModel.appdataRepo.loadEntities().isEmpty())

        landscape.context.setSeasonId("winter")
        assertEquals("winter", book.seasonId)
        assertNull(summer.parent)
        assertSame(container(), book.content!!.parent)
        // No autumn files: the summer tree is shown under the autumn id.
        landscape.context.setSeasonId("autumn")
        assertEquals("autumn", book.seasonId)
        assertFalse(landscape.isLoading)
    }

    @Test
    fun aDownloadedTreeFadesInOverTheStubAndMarksItsFiles() {
        // A download needs a frame to finish, so right after start the stub is shown and the
        // landscape reports loading.
        serveFromFolder()
        landscape.preload().start()
        landscape.start()
        assertNotNull(stub())
        assertTrue(landscape.isLoading)

        renderer.frame(stage)
        assertFalse(landscape.isLoading)
        assertTrue(File(RuntimeEnvironment.getApplication().filesDir, "appdata/landscape/village/summer.png").exists())
        val tree = book.content!!
        assertEquals(0f, tree.alpha, 0f)
        // 30 frames of 20 ms each is 600 ms, and the stub is still up. Another 10 frames brings it
        // to 800 ms, by which point the fade has ended: stub gone, alpha 1.
        repeat(30) { renderer.frame(stage); Clock.offsetMs += 20 }
        assertNotNull(stub())
        repeat(10) { renderer.frame(stage); Clock.offsetMs += 20 }
        assertNull(stub())
        assertEquals(1f, tree.alpha, 0f)
    }

    @Test
    fun aTreeDetachedWhileFadingInShowsWholeWhenAttachedAgain() {
        serveFromFolder()
        landscape.preload().start()
        landscape.start()
        // 10 frames (200 ms) into the fade, the book is detached and attached again. The same tree
        // must then reach alpha 1 within 40 more frames.
        repeat(10) { renderer.frame(stage); Clock.offsetMs += 20 }
        val tree = book.content!!
        book.detach()
        book.attach()
        repeat(40) { renderer.frame(stage); Clock.offsetMs += 20 }
        assertSame(tree, book.content)
        assertEquals(1f, tree.alpha, 0f)
    }

    @Test
    fun aDownloadedSeasonIsKeptByTheNextPurgeForItsTime() {
        serveFromFolder()
        landscape.preload().start()
        landscape.start()
        renderer.frame(stage)
        val mark = YoModel.appdataRepo.loadEntities().single { it.path == "landscape/village/summer" }
        // The mark lies 7 days ahead: (now + 604 800 000 ms) / 1000 in seconds, with 60 s of
        // slack. A purge run straight after must keep the file.
        assertEquals((TimeUtils.now() + 7 * 86_400_000L) / 1000.0, mark.timestamp.toDouble(), 60.0)
        PurgeAppdataFilesTask().start()
        assertTrue(File(RuntimeEnvironment.getApplication().filesDir, "appdata/landscape/village/summer.png").exists())
    }

    @Test
    fun thePreloadGivesUpAfter2sAndTheTreeComesLater() {
        serveFromFolder()
        val preload = landscape.preload()
        preload.start()
        // 2001 ms passes the 2 s limit, and Timer.tickAll fires the timeout. The preload then
        // counts as a success even though the tree is not loaded, and the tree appears after the
        // next frame.
        Clock.offsetMs += 2001
        Timer.tickAll()
        assertTrue(preload.isSuccess)
        landscape.start()
        assertNull(book.content)
        renderer.frame(stage)
        assertEquals("summer", book.seasonId)
    }

    @Test
    fun aSeasonChangeWhileALoadIsRunningLoadsTheNewSeasonOnly() {
        serveFromFolder()
        landscape.preload().start()
        landscape.start()
        // The season changes before the summer load has had its frame. One frame must then leave
        // winter shown, attached to the book, and no load running.
        landscape.context.setSeasonId("winter")
        renderer.frame(stage)
        assertEquals("winter", book.seasonId)
        assertTrue(book.content!!.parent === container())
        assertFalse(landscape.isLoading)
    }
}
