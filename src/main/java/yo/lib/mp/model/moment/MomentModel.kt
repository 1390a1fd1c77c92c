/*
 * Owns one Moment, created with the model and live at first.
 */
package yo.lib.mp.model.moment

/** The moment the screens show. */
class MomentModel {
    val moment = Moment()
}
