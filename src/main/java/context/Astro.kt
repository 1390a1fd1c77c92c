package context

/** Where the sun stands for the landscape: its elevation over the horizon, in degrees. */
class Astro {
    private val sun = SunPosition()

    fun sunPosition(): SunPosition = sun

    class SunPosition {
        val horizontal = Horizontal()
    }

    class Horizontal {
        var elevation = 45.0
    }
}
