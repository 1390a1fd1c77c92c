/*
 * Describes a spot by its level type and its x and z; each level's value is its saved form, and
 * FLAT and ground() both give GROUND.
 */
package spots

/** A place of the village where an animal stays: its kind (the level it is on) and its x, z. */
class Spot(val type: Type, val x: Float, val z: Float) {
    /**
     * The level an actor stands on (cats, dog, UFO); [value] is how it is saved. Ground is the flat
     * ground anywhere off the spots; a cat not yet placed is on none ([UNDEFINED]); the UFO flies in
     * the [SKY] and leaves to [ABDUCTION].
     */
    enum class Type(val value: String) {
        GROUND("ground"),
        BENCH("bench"),
        TREE("tree"),
        ABOVE_ROAD("above_road"),
        BACKYARD("backyard"),
        UNDEFINED("undefined"),
        SKY("sky"),
        ABDUCTION("abduction");

        /** Named levels: FLAT is the ground. */
        enum class Preset {
            FLAT;

            fun id(): Type = GROUND
        }

        /**
         * Shorthand for GROUND, the level that no spot in SpotLayout carries.
         */
        companion object {
            fun ground(): Type = GROUND
        }
    }
}
