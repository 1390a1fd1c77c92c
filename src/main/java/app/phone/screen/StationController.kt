/*
 * Exposes an optional station list button, which is null when there is none.
 */
package app.phone.screen

import app.ui.Widget

/** The weather stations: the station list button, present only while stations are listed. */
class StationController {
    private var listButton: Widget? = null

    fun getListButton(): Widget? = listButton
}
