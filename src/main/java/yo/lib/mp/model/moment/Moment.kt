package yo.lib.mp.model.moment

/** A moment in time shown by the app; live while it follows the current time. */
class Moment {
    private var live = true

    fun isLive(): Boolean = live

    fun setLive(value: Boolean) {
        live = value
    }
}
