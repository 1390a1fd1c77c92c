/*
 * Holds flags from the manifest; requireActions throws IllegalStateException when no actions were
 * set, so use it only where they must exist.
 */
package yo.lib.mp.model.landscape

/** What a landscape's manifest declares; [toOverlayCopyrightBar]: its copyright bar lies over the view. */
class LandscapeManifest {
    var toOverlayCopyrightBar = false

    /** The actions the landscape offers, if it declares any. */
    var actions: LandscapeActions? = null

    val requireActions: LandscapeActions
        get() = checkNotNull(actions) { "The manifest declares no actions" }
}
