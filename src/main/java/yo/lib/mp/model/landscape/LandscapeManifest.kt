package yo.lib.mp.model.landscape

/** What a landscape's manifest declares; [toOverlayCopyrightBar]: its copyright bar lies over the view. */
class LandscapeManifest {
    var toOverlayCopyrightBar = false
}
