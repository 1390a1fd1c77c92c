/*
 * Lists the coffee activity's weighted idle animations and shares a list of sweet asset paths
 * built under one category prefix.
 */
package app.grandpa

class CoffeeActivity : IdleAnimActivity("grandpa_coffee") {
    override fun getIdleAnims(): Array<Pair<Float, String>> {
        return arrayOf(
            0.5f to "coffee/idle",
            0.5f to "coffee/idle2",
            0.1f to "coffee/idle_sniff",
            0.5f to "coffee/idle_eat_snack",
        )
    }

    companion object {
        private val category = "sweets"

        /**
         * Each entry is the category plus a slash and a name, e.g. "sweets/cake".
         */
        val sweetPaths = arrayListOf("$category/bublic", "$category/cake", "$category/croissant", "$category/pretzel")
    }

}
