/*
 * Owns a single moment model, created together with the controller.
 */
package app.phone.screen

import yo.lib.mp.model.moment.MomentModel

/** The models a screen shows. */
class ModelController {
    private val momentModel = MomentModel()

    fun getMomentModel(): MomentModel = momentModel
}
