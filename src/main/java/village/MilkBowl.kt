/*
 * Three independent flags with plain getters and setters; none of them checks or changes another,
 * and standX is one fixed x for every bowl.
 */
package village

/** The cat's milk bowl by the bench: placed or not, with milk or empty, taken by a drinking cat. */
class MilkBowl {
    private var placed = false
    private var milk = false
    private var occupied = false

    fun isPlaced(): Boolean = placed

    fun setPlaced(value: Boolean) {
        placed = value
    }

    fun hasMilk(): Boolean = milk

    fun setMilk(value: Boolean) {
        milk = value
    }

    fun isOccupied(): Boolean = occupied

    fun setOccupied(value: Boolean) {
        occupied = value
    }

    companion object {
        /** Where a drinking cat stands. */
        fun standX(): Float = 20f
    }
}
