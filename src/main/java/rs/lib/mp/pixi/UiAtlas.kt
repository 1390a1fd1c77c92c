/*
 * An atlas whose construction fails with IllegalStateException unless the structure has a
 * "reserved" property; reservedSize is that value truncated plus 2, so 5.7 gives 7.
 */
package rs.lib.mp.pixi

import fb.MpFbTextureAtlas

class UiAtlas(texture: BaseTexture, atlas: MpFbTextureAtlas, memoryHint: Int) :
    StageLoader(texture, atlas, memoryHint) {

    var reservedSize: Int = 0
        private set

    init {
        val reserved = getProperty("reserved") ?: throw IllegalStateException("Required value was null.")
        reservedSize = reserved.floatValue().toInt() + 2
    }
}
