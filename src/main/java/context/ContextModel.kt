package context

import season.SeasonModel

/** The weather the landscape shows. */
class ContextModel {
    val weather = Weather()
    val seasonModel = SeasonModel()

    class Weather {
        val sky = Sky()
    }

    class Sky {
        /** "clear", "fair", "partlyCloudy", "mostlyCloudy", "overcast". */
        var clouds = "clear"
            internal set
    }
}
