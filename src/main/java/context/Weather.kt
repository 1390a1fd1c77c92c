package context

import java.util.concurrent.CopyOnWriteArrayList
import rs.core.event.ValueProperty

/** The weather the landscape's actors feel: temperature (°C, NaN unknown) and what falls now. */
class Weather {
    val temperature = ValueProperty(Float.NaN)
    val current = Current()

    /** Called after the weather changes. */
    val onChange = CopyOnWriteArrayList<() -> Unit>()

    /** Sets the temperature and what falls ("rain", "snow" or null), and tells [onChange]. */
    fun set(temperature: Float, falling: String?) {
        this.temperature.value = temperature
        current.precipitation.kind = falling
        for (listener in onChange) listener()
    }

    class Current {
        val precipitation = Precipitation()
    }

    class Precipitation {
        var kind: String? = null
            internal set

        fun isFalling(): Boolean = kind != null

        fun isSnow(): Boolean = kind == "snow"
    }
}
