package yo.lib.mp.gl.landscape.core

/** The view's camera: its height over the ground, focal length and far plane (world units). */
class Camera {
    var height = 100f
    var focalLength = 500f
    var far = 2000f
}
