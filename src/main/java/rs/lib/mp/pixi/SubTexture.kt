package rs.lib.mp.pixi

import app.math.Rectangle
import app.math.Vector2

/** A region of a base texture; [rect] is in texture pixels. */
class SubTexture(val baseTexture: BaseTexture, val rect: Rectangle) {
    /** Texture coordinates (0..1) of a pixel offset inside the region. */
    fun toUv(offset: Vector2): Vector2 = Vector2(
        (rect.x + offset.values[0]) / baseTexture.getWidth(),
        (rect.y + offset.values[1]) / baseTexture.getHeight()
    )
}
