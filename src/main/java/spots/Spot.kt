package spots

/** A place of the village where an animal stays: its kind (the level it is on) and its x, z. */
class Spot(val type: Type, val x: Float, val z: Float) {
    /** The level a spot lies on; [value] is how it is saved. Ground is anywhere off the spots. */
    enum class Type(val value: String) {
        GROUND("ground"),
        BENCH("bench"),
        TREE("tree"),
        ABOVE_ROAD("above_road"),
        BACKYARD("backyard");

        companion object {
            fun ground(): Type = GROUND
        }
    }
}
