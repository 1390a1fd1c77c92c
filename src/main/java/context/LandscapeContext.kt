/*
 * Each setter returns early when the value is unchanged, otherwise stores it and dispatches a
 * fresh delta with one flag set, so listeners hear one event per real change. Clouds and thunder
 * live in model.weather.sky and raise the weather flag; the weather property is a separate object
 * with its own listeners. Tags, popup and crowd change without any event.
 */
package context

import app.culture.CultureController
import rs.core.event.DeltaEvent
import rs.core.event.EventDispatcher
import seasons.Seasons
import yo.lib.mp.model.moment.Moment

/**
 * What the landscape shows now: season, light, weather and whether it is visible. Each change
 * is told through [onChange] as a DeltaEvent whose value (and data) is a LandscapeContextDelta.
 */
class LandscapeContext {
    val onChange = EventDispatcher()
    val model = ContextModel()
    val light = Light()
    private val astro = Astro()
    var season = Season(Seasons.SUMMER)
        private set
    /**
     * Both isVisible and isActive read this flag; it starts true.
     */
    private var visible = true
    val weather = Weather()
    val moment = Moment()
    private val tags = HashSet<String>()
    var culture = Culture.WORLD
        private set

    fun addTag(tag: String) {
        tags.add(tag)
    }

    fun hasTag(tag: String): Boolean = tag in tags

    fun setCulture(value: Culture) {
        if (culture == value) return
        culture = value
        // Context listeners hear first, then the culture controller's own listeners.
        dispatch(LandscapeContextDelta().apply { this.culture = true })
        cultureController.changed.dispatch(cultureController)
    }

    /** The creatures on the landscape. */
    val crowd = Crowd()

    /**
     * Asks the calendar on each call with the current clock time; nothing is cached.
     */
    fun isEaster(): Boolean = calendar.Easter.isEaster(util.Clock.now())

    /** Tells listeners of culture changes (human skins follow the culture). */
    val cultureController = CultureController()

    /** The last popup asked for, by the name of the actor tapped (null for none). */
    var popup: String? = null
        private set

    /** The landscape is shown and running. */
    fun isActive(): Boolean = visible

    /**
     * Stores the name only; no event is dispatched, and null clears it.
     */
    fun showPopup(name: String?) {
        popup = name
    }

    fun isVisible(): Boolean = visible

    fun astro(): Astro = astro

    fun setSeasonId(id: String) {
        if (season.id == id) return
        season = Season(id)
        // Keeps the season model's id in step with season before listeners are told.
        model.seasonModel.id = id
        dispatch(LandscapeContextDelta().apply { season = true })
    }

    fun setVisible(value: Boolean) {
        if (visible == value) return
        visible = value
        dispatch(LandscapeContextDelta().apply { visible = true })
    }

    fun setLightColor(color: Int) {
        if (light.color == color) return
        light.color = color
        dispatch(LandscapeContextDelta().apply { light = true })
    }

    fun setClouds(value: String) {
        if (model.weather.sky.clouds == value) return
        model.weather.sky.clouds = value
        dispatch(LandscapeContextDelta().apply { weather = true })
    }

    fun setThunder(value: Boolean) {
        if (model.weather.sky.thunder == value) return
        model.weather.sky.thunder = value
        dispatch(LandscapeContextDelta().apply { weather = true })
    }

    /** Tells that everything is to be applied again. */
    fun invalidateAll() = dispatch(LandscapeContextDelta().apply { all = true })

    private fun dispatch(delta: LandscapeContextDelta) {
        // Every change event has type "change" and carries the delta.
        onChange.dispatch(DeltaEvent("change", delta))
    }
}
