/*
 * Holds the sky's lightning model, which Sky feeds with the weather's thunder.
 */
package sky

class SkyModel {
    val lightning = LightningModel()
}
