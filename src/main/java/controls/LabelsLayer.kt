/*
 * setLabelsVisible only sets the widget's isVisible; repeating it changes nothing else.
 */
package controls

import app.ui.Widget
import yo.lib.mp.model.moment.MomentModel

/** The month labels over the chimney strip; shown only while [setLabelsVisible] is on. */
class LabelsLayer(val momentModel: MomentModel) : Widget() {
    fun setLabelsVisible(value: Boolean) {
        isVisible = value
    }
}
