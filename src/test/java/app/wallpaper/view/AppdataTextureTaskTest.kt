/*
 * Loads a texture through AppdataTextureTask from AppdataServer.rootUrl, pointed at a local temp
 * directory. The first start fails because the file is not there. After the file is copied in,
 * retry succeeds and the file is cached under the app's filesDir. Finishing is reported on another
 * thread, so results pass through blocking queues.
 */
package app.wallpaper.view

import appcontext.AppContextHolder
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import platform.Threads
import rs.core.task.Task
import rs.lib.mp.pixi.Renderer
import yo.lib.mp.model.appdata.AppdataServer
import java.io.File
import java.nio.file.Files
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class AppdataTextureTaskTest {
    /**
     * rootUrl is global, so the value it had before is saved and restored in tearDown.
     */
    private val rootUrl = AppdataServer.rootUrl

    @After
    fun tearDown() {
        AppdataServer.rootUrl = rootUrl
    }

    @Test
    fun fetchesFromTheRootUrlAndARetryAfterAnErrorLoadsItAgain() {
        AppContextHolder.set(RuntimeEnvironment.getApplication())
        val root = Files.createTempDirectory("appdata").toFile()
        // A file URI to an empty directory, so the first fetch has nothing to read.
        AppdataServer.rootUrl = root.toURI().toString()
        val finished = LinkedBlockingQueue<Task>()
        val task = AppdataTextureTask(Renderer(), "photo", 7)
        // The finish signal fires off the test thread, so the task is handed over through a queue.
        task.onFinishSignal.add { finished.add(it.task) }

        task.start()
        // Waits up to 10 s for the first attempt to finish, and it finishes with an error.
        assertEquals(task, finished.poll(10, TimeUnit.SECONDS))
        assertNotNull(task.error)
        // The failed attempt unwinds on the background thread; retry once it is idle.
        val idle = LinkedBlockingQueue<Unit>()
        Threads.getBackground().post { idle.add(Unit) }
        idle.poll(10, TimeUnit.SECONDS)

        // The file path is the name "photo" followed by the id 7.
        File("src/main/assets/landscape/sky/star.png").copyTo(File(root, "photo/7"))
        task.retry()
        assertEquals(task, finished.poll(10, TimeUnit.SECONDS))
        assertTrue(task.isSuccess)
        // The width of 4 matches the star image that was copied in.
        assertEquals(4, task.requireTexture().getWidth())
        // A successful load also leaves a copy under filesDir/appdata.
        assertTrue(File(RuntimeEnvironment.getApplication().filesDir, "appdata/photo/7").isFile)
    }
}
