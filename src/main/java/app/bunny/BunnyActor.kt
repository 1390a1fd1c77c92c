/*
 * A village bunny actor whose look is built from Spine skins. Changing the body colour, the
 * accessory or the long-ear flag invalidates a DeferredAction, and that action rebuilds a
 * composite skin from all three values unless the actor is disposed. applyRandomAppearance draws
 * all three values at random, and Easter mode shifts the odds. reachedTarget counts the bunny as
 * gone once it passes the outermost entry point in its direction of travel.
 */
package app.bunny

import app.creature.ActorBase
import app.map.VillageLevelMap
import motion.Gait
import app.random.WeightedPicker
import kotlin.random.Random
import rs.core.thread.DeferredAction
import rs.lib.mp.spine.CppSpineCompositeSkin

class BunnyActor(spawner: BunnySpawner) : ActorBase(spawner.getLandscape()) {

    /**
     * Each setter below invalidates this action only when its value really changes; the action
     * then calls refreshSkinIfAlive.
     */
    private val skin = DeferredAction({refreshSkinIfAlive(this)}, "skin")
    /**
     * Read only by applyRandomAppearance, so the spawner sets it before the bunny is placed or
     * loaded.
     */
    var easterMode: Boolean = false
    var bodyColor: String = ""
        set(value) {
            if (field != value) {
                field = value
                skin.invalidate()
            }
        }
    var accessorySkin: String? = null
        set(value) {
            if (field != value) {
                field = value
                skin.invalidate()
            }
        }
    var longEar: Boolean = false
        set(value) {
            if (field != value) {
                field = value
                skin.invalidate()
            }
        }

    init {
        setName("bunny")
        setInteractive(true)
        baseName = "rabbit"
        idleName = baseName
        setSkeletonNames(arrayOf("bunny.skel"))
        setScale(0.3F)
        fallbackSkin = "white"
        poseAnimation = "jump"
        setPivotHidden(true)
        baseSpeed = 50.0F
        val gait = Gait("jump")
        gait.setStartAnimation(null)
        gait.setLoopAnimation("jump")
        setGait(gait)
        setAutoTurn(false)
        setInteractive(true)
    }

    /** Past the map's entry points on its way: it has left the village. */
    override fun reachedTarget(): Boolean {
        // Takes the first coordinate of every entry point as its x position.
        val xs = (arena.getMap() as VillageLevelMap).getEntryPoints().map { it.point.values[0] }
        // Example: with entry points at x 100 and 900, a bunny moving right (positive sign)
        // arrives only once worldX passes 900, and one moving left only once it drops below 100.
        return if (directionSign > 0f) worldX > xs.max() else worldX < xs.min()
    }

    private fun applySkins() {
        val skeleton = spineObject.skeleton
        // The old composite is cleared first, so an empty bodyColor leaves the bunny with no
        // composite skin at all.
        setSkinComposite(null)
        if (bodyColor == "") {
            return
        }
        // With no accessory, the string template writes "null", giving a name such as "white,
        // null".
        val result = CppSpineCompositeSkin(bodyColor + ", " + accessorySkin)
        // Long-eared bunnies use the skin under a prefix, for example "long_ear/grey".
        val bodyName: String = if (longEar) "long_ear/" + bodyColor else bodyColor
        val body = skeleton.findSkin(bodyName)
        // A missing body skin is a hard error, and the message is the skin name that was looked
        // up.
        if (body == null) {
            throw IllegalStateException(bodyName.toString())
        }
        result.addSkin(body)

        // The accessory is optional, but once it is set it must exist in the skeleton or this
        // throws.
        accessorySkin?.let { accessoryName ->
            skeleton.findSkin(accessoryName)?.let { result.addSkin(it) } ?: throw IllegalStateException("Required value was null.")
        }

        setSkinComposite(result)
    }

    override fun applyRandomAppearance() {
        setVisible(true)
        bodyColor = (if (easterMode) COAT_WEIGHTS_EASTER else COAT_WEIGHTS).pick()
        // At Easter, 20% of bunnies carry the basket and the rest an egg. Outside Easter, 10%
        // carry an egg and the rest carry nothing.
        accessorySkin = when {
            easterMode -> {
                if (Random.nextFloat() < 0.2F) {
                    BASKET_SKIN
                } else {
                    EASTER_EGG_WEIGHTS.pick()
                }
            }
            Random.nextFloat() < 0.1F -> {
                EASTER_EGG_WEIGHTS.pick()
            }
            else -> {
                null
            }
        }
        // A separate 20% chance, drawn independently of coat and accessory.
        longEar = Random.nextFloat() < 0.2F
    }

    companion object {
        /**
         * These egg skins are also used for the rare accessory outside Easter.
         */
        private val EASTER_EGG_WEIGHTS = WeightedPicker(arrayOf(
            1.0f to "easter/red",
            1.0f to "easter/blue",
            0.2f to "easter/yellow",
            0.2f to "easter/green",
            0.1f to "easter/purple"
        ))
        private val COAT_WEIGHTS = WeightedPicker(arrayOf(
            1.0f to "white",
            0.5f to "spotted",
            0.3f to "grey",
            0.1f to "black",
            0.05f to "red"
        ))
        private val COAT_WEIGHTS_EASTER = WeightedPicker(arrayOf(
            1.0f to "white",
            1.0f to "spotted",
            1.0f to "grey",
            1.0f to "black",
            0.4f to "red"
        ))
        private val BASKET_SKIN = "easter/basket"

        /**
         * The target of the skin DeferredAction; it skips actors that are already disposed.
         */
        private fun refreshSkinIfAlive(actor: BunnyActor) {
            if (actor.isDisposed()) {
                return
            }
            actor.applySkins()
        }
    }
}
