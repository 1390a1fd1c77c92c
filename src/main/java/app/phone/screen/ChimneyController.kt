/*
 * Builds the chimney list view for a screen and adds the given labels layer as its child at
 * construction, so the labels draw over the list; dispose releases the list view.
 */
package app.phone.screen

import calendar.DayController
import controls.LabelsLayer

/** The chimney: the list of days ([days]) with the month labels layer over it. */
class ChimneyController(screen: AppScreen, val days: DayController, private val labels: LabelsLayer) :
    ScreenController(screen) {
    private val listView = ChimneyListView(screen.getContext())

    init {
        listView.addChild(labels)
    }

    fun getListView(): ChimneyListView = listView

    fun getLabelsLayer(): LabelsLayer = labels

    fun dispose() {
        listView.dispose()
    }
}
