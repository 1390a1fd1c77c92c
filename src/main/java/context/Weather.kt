/*
 * set writes the temperature and the falling kind, then calls the onChange lambdas and then the
 * Changed listeners, in that order, so both see the new values. Both lists are copy-on-write, so a
 * listener may add or remove listeners during a call without disturbing the ongoing iteration.
 */
package context

import java.util.concurrent.CopyOnWriteArrayList
import rs.core.event.ValueProperty

/**
 * The weather the landscape's actors feel: temperature (°C, NaN unknown) and what falls now;
 * [settings] hold the user's choice whether actors dress for it.
 */
class Weather {
    /**
     * NaN until the first set.
     */
    val temperature = ValueProperty(Float.NaN)
    val current = Current()
    val settings = Settings()

    /** Called after the weather changes. */
    val onChange = CopyOnWriteArrayList<() -> Unit>()
    val changed = Changed()

    /** Sets the temperature and what falls ("rain", "snow" or null), and tells [onChange]. */
    fun set(temperature: Float, falling: String?) {
        this.temperature.value = temperature
        current.precipitation.kind = falling
        for (listener in onChange) listener()
        changed.dispatch()
    }

    class Settings {
        val options = Options()
    }

    /** Actors dress for the weather when enabled. */
    class Options {
        var isEnabled = true
    }

    class Changed {
        private val listeners = CopyOnWriteArrayList<() -> Unit>()

        fun addListener(listener: () -> Unit) {
            listeners.add(listener)
        }

        fun removeListener(listener: () -> Unit) {
            listeners.remove(listener)
        }

        fun dispatch() {
            for (l in listeners) l()
        }
    }

    class Current {
        val precipitation = Precipitation()
    }

    class Precipitation {
        var kind: String? = null
            /**
             * Internal, so set is the way to change it from outside the module.
             */
            internal set

        /**
         * Any non-null kind counts as falling; only "snow" counts as snow.
         */
        fun isFalling(): Boolean = kind != null

        fun isSnow(): Boolean = kind == "snow"
    }
}
