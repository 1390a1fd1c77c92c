// Stand-in for the native Spine runtime wrapper: the skeleton instance of a SpineObject, its
// slots with their attachment and alpha, and the current skin.
package rs.lib.mp.spine

class SpineSkeleton(val data: SpineSkeletonData) {
    private val slotNames = data.slots.keys.toList()
    private val attachments = HashMap<String, String?>()
    private val alphas = HashMap<String, Float>()
    private var skinAttachments: Map<String, String> = emptyMap()

    /** The current skin's name, "" for none. */
    val skin: String
        get() = skinName
    private var skinName = ""

    init {
        setToSetupPose()
    }

    val slotCount: Int
        get() = slotNames.size

    fun getSlotAt(index: Int): String = slotNames[index]

    fun hasSlot(name: String): Boolean = name in data.slots

    fun findSkin(name: String): SpineSkin? = data.skins[name]

    /** Null or "" takes the skin off; an unknown name throws. */
    fun setSkin(name: String?) {
        if (name.isNullOrEmpty()) {
            applySkin("", emptyMap())
        } else {
            applySkin(name, requireNotNull(findSkin(name)) { "skin not found: $name" }.attachments)
        }
    }

    fun setSkin(composite: CppSpineCompositeSkin?) {
        if (composite == null) {
            applySkin("", emptyMap())
            return
        }
        check(!composite.isDestroyed) { "skin ${composite.name} is destroyed" }
        applySkin(composite.name, HashMap(composite.attachments))
    }

    /** As the runtime does: slots of the new skin take its attachments, slots only the old one covered go back to setup, others keep theirs. */
    private fun applySkin(name: String, skinAttachments: Map<String, String>) {
        val old = this.skinAttachments
        skinName = name
        this.skinAttachments = skinAttachments
        for (slot in slotNames) {
            val attachment = skinAttachments[slot]
            if (attachment != null) attachments[slot] = attachment else if (slot in old) attachments[slot] = data.slots[slot]
        }
    }

    /** Slots back to the skin's (or setup) attachments and full alpha. */
    fun setToSetupPose() {
        for (slot in slotNames) attachments[slot] = skinAttachments[slot] ?: data.slots[slot]
        alphas.clear()
    }

    /** The attachment shown in [slot], null for none. */
    fun getAttachment(slot: String): String? = attachments[requireSlot(slot)]

    fun getSlotAlpha(slot: String): Float = alphas[requireSlot(slot)] ?: 1f

    fun setAttachment(slot: String, attachment: String?) {
        attachments[requireSlot(slot)] = attachment
    }

    fun setSlotAlpha(slot: String, alpha: Float) {
        alphas[requireSlot(slot)] = alpha
    }

    fun requireSlot(slot: String): String {
        require(hasSlot(slot)) { "slot not found: $slot" }
        return slot
    }
}
