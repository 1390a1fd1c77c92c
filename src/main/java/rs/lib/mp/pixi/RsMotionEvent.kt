package rs.lib.mp.pixi

/** A touch on the GL surface: Android action code, position in surface pixels, time in ms. */
class RsMotionEvent(val action: Int, val x: Float, val y: Float, val time: Long)
