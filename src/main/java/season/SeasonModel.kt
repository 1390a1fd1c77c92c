package season

/** The season shown: its [id] and the time (ms) it is taken for. */
class SeasonModel {
    var id = "summer"
        internal set
    var time = 0L
}
