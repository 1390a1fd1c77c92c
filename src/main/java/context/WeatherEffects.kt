package context

/** How the weather acts on actors: [changed] listeners are told when it changes; [settings] hold the user's choice. */
class WeatherEffects {
    val changed = Changed()
    val settings = Settings()

    class Settings {
        val options = Options()
    }

    /** Actors dress for the weather when enabled. */
    class Options {
        var isEnabled = true
    }

    class Changed {
        private val listeners = ArrayList<() -> Unit>()

        fun addListener(listener: () -> Unit) {
            listeners.add(listener)
        }

        fun removeListener(listener: () -> Unit) {
            listeners.remove(listener)
        }

        fun dispatch() {
            for (l in listeners.toList()) l()
        }
    }
}
