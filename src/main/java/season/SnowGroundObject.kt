/*
 * Tints a landscape object by season. On attach, and whenever the landscape context reports a
 * season or full change, applyGroundSnow either shows a named snow child over a body child or
 * colors the whole display object by a color name that turns into "snow" in winter. When
 * interactive is set, doAttach makes the container tappable and each tap is passed to the signal
 * from getChangeEvent. doDetach removes that tap handling.
 */
package season

import context.ContextColors
import context.LandscapeContextDelta
import app.math.Rectangle
import interaction.TapInteraction
import landscape.LandscapeObject
import rs.core.event.Signal
import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.pixi.DisplayObjectContainer
import rs.lib.mp.pixi.PointerEvent

open class SnowGroundObject(name: String, z: Float) : LandscapeObject(name) {
    @JvmField
    var interactive = false
    /**
     * When true, the snow child is shown, or the "snow" color is used, in every season.
     */
    private var forceSnow = false
    @JvmField
    var snowInWinter = false
    private var hitArea: Rectangle? = null
    private val changeEvent = Signal<PointerEvent>()
    private var colorName = "ground"
    /**
     * NaN means no override; any other value is set as the display object's alpha on each recolor.
     */
    private var alphaOverride = Float.NaN
    private val pointerInteraction = TapInteraction()
    /**
     * Forwards each tap to changeEvent, so listeners subscribe through getChangeEvent rather than
     * to the tap interaction.
     */
    private val pointerListener = object : TapInteraction.Callback {
        override fun onTap(e: PointerEvent) {
            this@SnowGroundObject.getChangeEvent().dispatch(e)
        }
    }

    init {
        super.setDistance(z)
    }

    protected override fun doDetach() {
        // Only an interactive object had the tap interaction added in doAttach, so only then is it
        // removed.
        if (interactive) {
            pointerInteraction.remove()
        }
    }

    protected override fun doLandscapeContextChange(delta: LandscapeContextDelta) {
        if (delta.all || delta.season) {
            applyGroundSnow()
        }
    }

    protected open fun applyGroundSnow() {
        val dob: DisplayObject = displayObject ?: return
        val n = colorName
        // The name switches to "snow" when forceSnow is set, or when snowInWinter is set and the
        // season id is "winter". For example, with snowInWinter true the summer result is the
        // field's name ("ground" by default) and the winter result is "snow". The snow-child
        // branch below does not read this value.
        val colorName = if ((!this.forceSnow && (!this.snowInWinter || getContext().season.id != "winter"))) n else "snow"
        val container: DisplayObjectContainer = getContainer()
        // The "_mc" names are looked up first, then the plain names. If neither snow child exists,
        // the whole object is colored instead.
        val snow = (container.getChildByNameOrNull("snow_mc") ?: container.getChildByNameOrNull("snow"))
        if (snow != null) {
            // A snow child without a body child ("body_mc" or "body") throws here.
            val body = (container.getChildByNameOrNull("body_mc")) ?: container.getChildByNameOrNull("body")!!
            val isWinter = getContext().season.id == "winter"
            // In this branch winter alone shows the snow, whatever snowInWinter holds.
            snow.setVisible(forceSnow || isWinter)
            if (this.forceSnow || isWinter) {
                applyMaterialColor(snow, getDistance(), "snow")
                applyDistanceColor(body, getDistance())
            } else {
                applyDistanceColor(body, getDistance())
            }

        } else {
            if (!this.alphaOverride.isNaN()) dob.setAlpha(alphaOverride)
            ContextColors.applyColor(
                getContext(),
                dob.requestColorTransform(),
                this.getDistance(),
                colorName
            )
            dob.applyColorTransform()
        }
    }

    fun getChangeEvent(): Signal<PointerEvent> {
        return this.changeEvent
    }

    fun setAlphaOverride(a: Float) {
        this.alphaOverride = a
    }

    fun setHitArea(v: Rectangle?) {
        hitArea = v
    }

    fun setColorName(name: String) {
        colorName = name
    }

    fun setForceSnow(v: Boolean) {
        forceSnow = v
    }

    protected override fun doAttach() {
        var dob: DisplayObject
        // Nothing is wired or colored until the display object exists.
        dob = displayObject ?: return
        var container: DisplayObjectContainer? = dob as? DisplayObjectContainer
        if (container != null) {
            // Only a container can take the interactive flag, hit rectangle and tap listener. Any
            // other display object just gets its colors applied.
            container.setInteractive(this.interactive)
            if (this.interactive) {
                var area = hitArea
                if (area != null) {
                    container.setHitRect(area)
                }
                pointerInteraction.add(container, pointerListener)
            }
        }

        applyGroundSnow()
    }
}
