package yo.core.options

/** App-wide stored values. */
object AppOptions {
    /** The app's version code when it was first installed. */
    var installVersionCode: Int = 0
}
