/*
 * One WorldHost per process, created when WorldHolder is first used.
 */
package world

/** Holds the world host of the process. */
object WorldHolder {
    private val host = WorldHost()

    fun getHost(): WorldHost = host
}
