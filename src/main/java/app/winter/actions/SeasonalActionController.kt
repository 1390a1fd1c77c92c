/*
 * Keeps the availability of the landscape manifest's actions in step with the current season and
 * culture. init caches the season id, season time and culture, subscribes onContextChange to
 * context changes and runs the first update; dispose removes that listener. A context change is
 * acted on only when it touches season or culture and actually alters one of them. In that case
 * the cache is refreshed, every action in every category is re-evaluated, and then the landscape
 * view is updated.
 */
package app.winter.actions

import context.Culture
import context.LandscapeContextDelta
import landscape.Landscape
import rs.core.event.DeltaEvent
import rs.core.event.Event
import season.SeasonModel
import time.TimeUtils
import yo.lib.mp.model.landscape.LandscapeActions

class SeasonalActionController(private val landscape: Landscape) {
    /**
     * Both lateinit fields are set only by init, so reading them earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var currentSeasonId: String
    /**
     * Season time is refreshed only together with a season or culture change, and it feeds the New
     * Year test.
     */
    private var seasonTime: Long = 0
    lateinit var currentCulture: Culture

    fun init() {
        val seasonModel = seasonModel
        this.seasonTime = seasonModel.time
        this.currentSeasonId = seasonModel.id
        currentCulture = landscape.context.culture
        landscape.context.onChange.onEvent(::onContextChange)
        updateActionsAvailability()
    }

    fun dispose() {
        landscape.context.onChange.removeListener(::onContextChange)
    }

    private fun onContextChange(e: Event) {
        // The cast assumes every onChange event is a DeltaEvent carrying a LandscapeContextDelta;
        // anything else throws ClassCastException.
        val delta = (e as DeltaEvent).value as LandscapeContextDelta
        if (!delta.season && !delta.culture) return
        val seasonId = seasonModel.id
        val culture = landscape.context.culture
        // The flags alone don't trigger work: if the season id and culture both match the cached
        // values, nothing is recomputed.
        if (currentSeasonId == seasonId && currentCulture == culture) {
            return
        }
        currentSeasonId = seasonId
        currentCulture = culture
        seasonTime = seasonModel.time
        updateActionsAvailability()
    }

    // Hides the actions that don't fit the current season or culture
    private fun updateActionsAvailability() {
        val actions = manifestActions
        val categories = actions.categories
        val isNewYear = TimeUtils.isNewYear(seasonTime)
        for (i in categories.indices) {
            val category = categories[i]
            val actionList = category.actions
            for (action in actionList) {
                // Each action starts available and the rules can only clear the flag, so their
                // order does not matter. For example, moroz with Culture.RUSSIA in season naked
                // outside New Year ends false, while the same action in winter stays true. Santa,
                // whatever the culture, is likewise limited to winter, or to naked at New Year.
                var available = true
                if (winterActionIds.contains(action.id) && currentSeasonId != "winter") {
                    available = false
                }
                if (summerActionIds.contains(action.id) && currentSeasonId == "winter") {
                    available = false
                }
                if (action.id == "scythe" && currentSeasonId != "summer" && currentSeasonId != "autumn") {
                    available = false
                }
                if (action.id == "baba_yaga" && currentCulture != Culture.RUSSIA) {
                    available = false
                }
                if (action.id == "witch" && currentCulture == Culture.RUSSIA) {
                    available = false
                }
                if (action.id == "gorynych" && currentCulture != Culture.RUSSIA) {
                    available = false
                }
                if (action.id == "dragon" && currentCulture == Culture.RUSSIA) {
                    available = false
                }
                if (action.id == "moroz" && currentCulture != Culture.RUSSIA) {
                    available = false
                }
                if (action.id == "moroz" || action.id == "santa") {
                    if (currentSeasonId != "winter" && currentSeasonId != "naked") {
                        available = false
                    }
                    if (currentSeasonId == "naked" && !isNewYear) {
                        available = false
                    }
                }
                action.setAvailable(available)
            }
        }
        landscape.view.update()
    }

    val manifestActions: LandscapeActions
        get() = landscape.info.manifest.requireActions

    val seasonModel: SeasonModel
        get() = landscape.context.model.seasonModel

    companion object {
        private val winterActionIds = arrayOf(
            "sled",
            "figure_skate",
            "pair_figure_skate",
            "ski",
            "snowman",
            "snowball",
            "snow_angels",
            "dog_under_snow",
            "cat_under_snow",
            "cow_figure_skate",
            "pig_ski",
            "sled_ride"
        )
        private val summerActionIds = arrayOf(
            "sunbathe",
            "swim",
            "duck",
            "spade",
            "mushroom",
            "butterfly",
            "firefly",
            "bug",
            "dragonfly",
            "stork"
        )
    }
}
