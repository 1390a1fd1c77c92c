package context

/** The weather the landscape shows. */
class ContextModel {
    val weather = Weather()

    class Weather {
        val sky = Sky()
    }

    class Sky {
        /** "clear", "fair", "partlyCloudy", "mostlyCloudy", "overcast". */
        var clouds = "clear"
            internal set
    }
}
