/*
 * Shares one single-thread executor whose daemon thread, named "background", runs posted blocks in
 * order and does not keep the process alive.
 */
package platform

import java.util.concurrent.Executors

object Threads {
    private val background = Background()

    /** One background worker thread; blocks posted to it run in order. */
    fun getBackground(): Background = background

    class Background {
        private val executor = Executors.newSingleThreadExecutor { r -> Thread(r, "background").apply { isDaemon = true } }

        fun post(block: () -> Unit) {
            executor.execute(block)
        }
    }
}
