/*
 * Keeps its host; subclasses may override getHost.
 */
package app.phone.view

/** A view that shows a screen of its [ScreenHost]. */
open class ScreenView(private val host: ScreenHost) {
    open fun getHost(): ScreenHost = host
}
