/*
 * Each party's task counts that party in on the shared Barrier at start, then polls until its
 * round has enough arrivals.
 */
package command

import app.task.Task

/**
 * A meeting point of scripts that share a [Barrier] (their [Party]): each passes its n-th
 * barrier command only once all of them have reached their n-th one.
 */
class BarrierCommand : Task() {
    interface Party {
        fun barrier(): Barrier
    }

    class Barrier(private val parties: Int) {
        private val passed = HashMap<Party, Int>()
        private val arrivals = ArrayList<Int>()

        /** Counts [party] in at its next barrier; the round it is at. */
        fun arrive(party: Party): Int {
            // With two parties: A arrives in round 0 (1 of 2) and waits; B's arrival makes 2,
            // which opens round 0 for both, and their next barriers use round 1.
            val round = passed.getOrDefault(party, 0)
            passed[party] = round + 1
            while (arrivals.size <= round) arrivals.add(0)
            arrivals[round]++
            return round
        }

        fun isOpen(round: Int): Boolean = arrivals[round] >= parties
    }

    private lateinit var barrier: Barrier
    private var round = 0

    override fun onStart() {
        // The owning script must implement Party, or the cast throws.
        val party = owner() as Party
        barrier = party.barrier()
        round = barrier.arrive(party)
        if (barrier.isOpen(round)) finish()
    }

    override fun onUpdate(dt: Float) {
        if (barrier.isOpen(round)) finish()
    }
}
