/*
 * Gives the base ScreenView the host and keeps it too, so getHost returns it typed as a PhoneHost,
 * alongside the screen context.
 */
package view

import app.phone.screen.ScreenContext
import app.phone.view.PhoneHost
import app.phone.view.ScreenView

/** The view that shows the phone screen: its host and the context the screen is laid out in. */
class PhoneView(private val host: PhoneHost, private val context: ScreenContext) : ScreenView(host) {
    override fun getHost(): PhoneHost = host

    fun getContext(): ScreenContext = context
}
