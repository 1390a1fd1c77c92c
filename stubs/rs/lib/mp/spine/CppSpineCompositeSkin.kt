// Stand-in for the native Spine runtime wrapper: a skin built from other skins (later ones win
// per slot); destroy() frees it, after which a skeleton can no longer take it.
package rs.lib.mp.spine

class CppSpineCompositeSkin(val name: String) {
    internal val attachments = LinkedHashMap<String, String>()
    internal var isDestroyed = false
        private set

    fun addSkin(skin: SpineSkin) {
        check(!isDestroyed) { "skin $name is destroyed" }
        attachments.putAll(skin.attachments)
    }

    fun destroy() {
        isDestroyed = true
        attachments.clear()
    }
}
