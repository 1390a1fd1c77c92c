/*
 * Draws one sub-texture region as a display object. Its size comes from the region's rectangle, or
 * from four explicit corner vertices once setSize, setWidth or setHeight has run. Horizontal
 * flipping is kept as a sign in flipScale, which each scale change multiplies back into scaleX;
 * unless autoScale is set, the scale is also multiplied by the base texture's defaultScale. Four
 * per-corner color transforms, each with four multipliers and four offsets, are filled from the
 * composite color transform, and a mode of 1 defers to the base texture's mode.
 */
package rs.lib.mp.pixi

import color.ColorTransforms
import app.math.Rectangle
import kotlin.math.abs
import kotlin.math.max

open class TextureImage
constructor(region: SubTexture?, private val autoScale: Boolean = false) : DisplayObjectContainer(), Renderable {
    private var keepAspectRatio = false
    // Corner i sits at [2i] and [2i+1], in the order (0,0), (w,0), (w,h), (0,h). The array stays
    // null until the first setVertex call.
    var vertices: FloatArray? = null
        private set
    private var region: SubTexture? = null
    // Either 1 or -1, multiplied into scaleX by every scale setter.
    private var flipScale = 1f
    // Sixteen values, four RGBA per corner; colorOffsets uses the same layout.
    private val colorMultipliers = floatArrayOf(1f, 1f, 1f, 1f, 1f, 1f, 1f, 1f, 1f, 1f, 1f, 1f, 1f, 1f, 1f, 1f)
    private val colorOffsets = floatArrayOf(0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f)
    // The value 1 means the mode is taken from the base texture; see getMode.
    private var mode = 1
    @JvmField
    var layerIndex = 0

    init {
        this.region = region
        isRenderable = true
        if (region != null && !autoScale) {
            // Starts at the texture's default scale; flipScale is still 1 here.
            super.setScale(region.baseTexture.defaultScale)
            super.setScaleX(super.getScaleX() * flipScale)
        }

    }


    // Switches to explicit vertices in local units, so width and height come from the vertices and
    // the scale is reset to 1 (scaleX keeps the flip sign).
    override fun setSize(width: Float, height: Float) {
        setVertex(0, 0f, 0f)
        setVertex(1, width, 0f)
        setVertex(2, width, height)
        setVertex(3, 0f, height)
        super.setScale(1f)
        setScaleX(flipScale)
    }

    override fun doAdded() {
        val region = region
        if (region != null) {
            val baseTexture = region.baseTexture
            // An unregistered base texture throws, and the message lists every registered texture
            // by name and hash.
            if (!baseTexture.textureManager.isRegistered(baseTexture)) {
                var s = ""
                val textures = baseTexture.textureManager.textures
                for (i in textures.indices) {
                    val texture = textures[i]
                    s += "texture, name=" + texture.name + ", hash=" + texture.hashCode() + "\n"
                }
                throw RuntimeException("texture is not registered, texture.name=" + baseTexture.name + ", disposed=" + baseTexture.isDisposed + ", baseTexture=" + baseTexture.hashCode() + "\n" + "textures...\n" + s)
            }
        }
        super.doAdded()
    }

    override fun getHeight(): Float {
        val v = vertices
        if (v != null) {
            // v[5] - v[3] is corner 2's y minus corner 1's y; a negative span counts as 0.
            return getScaleY() * max(0f, v[5] - v[3])
        }
        val region = region
        if (region != null) {
            var bounds: Rectangle? = region.rect
            if (bounds != null) {
                // For example, a rect height of 64 at 2 pixels per unit with scaleY 0.5 gives 16.
                return abs(getScaleY() * bounds.height / getPixelsPerUnit())
            }
        }
        return 0f
    }

    override fun getScale() = super.getScale()

    override fun getWidth(): Float {
        val v: FloatArray = vertices ?: run {
            val region = region ?: return 0f
            val bounds: Rectangle? = region.rect
            if (bounds == null) return 0f
            return abs(getScale() * bounds.width / getPixelsPerUnit())
        }
        // For example, v[0]=0, v[2]=100 and scale 2 give 200; abs drops the flip sign.
        return abs(getScale() * max(0f, v[2] - v[0]))
    }

    fun getColorOffsets(): FloatArray {
        return colorOffsets
    }

    /**
     * Uses the hit rect when set, otherwise the unscaled size.
     */
    override fun hitTest(x: Float, y: Float): Boolean {
        if (getHitRect() != null) {
            return super.hitTest(x, y)
        }
        // The scale is divided out, so the test is in local units and excludes the edges.
        val width = getWidth() / abs(getScaleX())
        val height = getHeight() / getScaleY()
        return x > 0 && x < width && y > 0 && y < height
    }

    fun getMode(): Int {
        var mode = this.mode
        if (mode == 1) {
            // Without a region, mode 1 is returned unchanged.
            val region = region ?: return mode
            mode = region.baseTexture.mode
        }
        return mode
    }

    fun getColorMultipliers(): FloatArray {
        return colorMultipliers
    }

    fun getRegion(): SubTexture {
        return checkNotNull(region)
    }

    fun getPixelsPerUnit(): Float {
        return getRegion().baseTexture.pixelsPerUnit
    }

    fun isTextureReady(): Boolean {
        region ?: return false
        val baseTexture = region!!.baseTexture
        return baseTexture.isReady
    }

    fun setMode(value: Int) {
        mode = value
    }

    fun applyRegion(value: SubTexture) {
        update(value)
    }

    fun update(region: SubTexture?) {
        // Equal regions skip the assignment. The vertices are not touched either way, so an
        // explicit size set earlier survives a region change.
        if (this.region == region) return
        this.region = region
    }

    /**
     * sets one of 4 texture's color transforms
     * @param index - 0..3
     */
    fun setColorTransformAt(index: Int, colorTransform: FloatArray) {
        // colorTransform holds four multipliers and then four offsets; for example, index 2 writes
        // slots 8 to 11 of each array.
        val index4 = index * 4
        colorMultipliers[index4] = colorTransform[0]
        colorMultipliers[index4 + 1] = colorTransform[1]
        colorMultipliers[index4 + 2] = colorTransform[2]
        colorMultipliers[index4 + 3] = colorTransform[3]
        colorOffsets[index4] = colorTransform[4]
        colorOffsets[index4 + 1] = colorTransform[5]
        colorOffsets[index4 + 2] = colorTransform[6]
        colorOffsets[index4 + 3] = colorTransform[7]
    }

    fun setVertex(index: Int, x: Float, y: Float) {
        var v = vertices
        if (v == null) {
            v = FloatArray(8)
            vertices = v
        }
        val index2 = index * 2
        v[index2] = x
        v[index2 + 1] = y
    }

    override fun setHeight(height: Float) {
        // Keeps the current unscaled width and rebuilds all four corners. Resetting scaleY to 1
        // makes getHeight return the given height.
        val width = getWidth() / abs(getScale())
        setVertex(0, 0f, 0f)
        setVertex(1, width, 0f)
        setVertex(2, width, height)
        setVertex(3, 0f, height)
        setScaleY(1f)
    }

    override fun setScale(scale: Float) {
        // For example, scale 2 with defaultScale 0.5 stores 1, and the flip sign is then reapplied
        // to scaleX.
        if (!autoScale && region != null) super.setScale(scale * getRegion().baseTexture.defaultScale) else super.setScale(scale)
        setScaleX(getScaleX() * flipScale)
    }

    override fun setWidth(width: Float) {
        var ratio = 1f
        if (keepAspectRatio) {
            if (width != 0f) {
                ratio = width / width
            }
        }
        // Keeps the current unscaled height. Corner 0 is not rewritten, so a fresh vertex array
        // leaves it at (0,0).
        val height = getHeight() / getScaleY() * ratio
        setVertex(1, width, 0f)
        setVertex(2, width, height)
        setVertex(3, 0f, height)
        setScaleX(flipScale)
    }

    /** physical flipping */
    private var flipX = false

    fun setFlipX(flip: Boolean) {
        if (flipX == flip) return
        // Needs a region; with none, getRegion throws.
        val region = getRegion()
        val bounds = region.rect
        flipScale = if (flip) -1f else 1f
        setScaleX(abs(getScaleX()) * flipScale)
        // When flipped, the pivot moves to the region's right edge in local units: a rect width of
        // 64 at 2 pixels per unit gives 32. When not flipped, the pivot returns to 0.
        setPivotX(if (flip) bounds.width / getPixelsPerUnit() else 0f)
        flipX = flip
    }

    override fun updateCompositeColorTransform() {
        val parent = parent
        var parentTotalTransform = parent?.getCompositeColorTransform()
        // No parent composite: the own transform is used and the composite is cleared. Parent
        // without a local transform: the parent's transform is used as it is. Both present: they
        // are combined into the reused composite array.
        if (parentTotalTransform == null) {
            parentTotalTransform = getColorTransform()
            setCompositeColorTransform(null)
        } else {
            val local = getColorTransform()
            if (local == null)
                setCompositeColorTransform(null)
            else {
                var ct = getCompositeColorTransform()
                if (ct == null) {
                    setCompositeColorTransform(ColorTransforms.create())
                    ct = getCompositeColorTransform()
                }
                parentTotalTransform = ColorTransforms.combine(local, parentTotalTransform, ct)
            }
        }
        isColorTransformInvalid = false
        // With no transform anywhere, the corner arrays keep their previous values.
        if (parentTotalTransform == null) return
        setColorTransformAt(0, parentTotalTransform)
        setColorTransformAt(1, parentTotalTransform)
        setColorTransformAt(2, parentTotalTransform)
        setColorTransformAt(3, parentTotalTransform)
    }

    override fun wantHitTest(): Boolean = true
}
