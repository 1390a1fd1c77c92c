/*
 * Draws a filled polygon from a list of points, optionally textured, with one colour transform
 * applied to every vertex. doInit loads the batch shader, creates the buffer and packs the first
 * vertex data; doRender repacks the vertex data on every frame, so changes to points, offsets,
 * texture or colour show on the next draw without any extra call. Offsets give each point's
 * texture-space position and are matched to points by index. GL resources are touched only while
 * the base class reports GL as initialised.
 */
package rs.lib.mp.pixi

import android.opengl.GLES20
import encoding.VertexEncoder
import gl.GeometryBuffer
import gl.GlConstants
import math.Color4
import app.math.Vector2 as Vec2

class BatchedPolygon : RenderableBase() {
    var texture: SubTexture? = null
    /**
     * Packed vertex stream of 12 shorts per point; it is reallocated only when the point count
     * changes.
     */
    private var vertexData = ShortArray(0)
    private val buffer = GeometryBuffer()
    /**
     * Polygon corners in drawing order; at least three must be present whenever buffers are
     * rebuilt, including at init.
     */
    var points = emptyArray<Vec2>()
    /**
     * Texture-space coordinates paired with points by index; if the sizes differ, all of them are
     * replaced with zeros.
     */
    var offsets = emptyArray<Vec2>()

    init {
        color = 0x317eba
        buffer.stride = 6
        // Attribute sizes 2, 2, 4 and 4 match the 12 values written per vertex in rebuildBuffers.
        buffer.attributes.add(Pair(2, GlConstants.glType()))
        buffer.attributes.add(Pair(2, GlConstants.glType()))
        buffer.attributes.add(Pair(4, GlConstants.glType()))
        buffer.attributes.add(Pair(4, GlConstants.glType()))
    }

    private fun rebuildBuffers() {
        // Fewer than three points throws IllegalStateException.
        check(points.size > 2)
        if (points.size != offsets.size) {
            // Mismatched offsets are discarded, not padded, so every uv falls back to the texture
            // origin.
            offsets = Array(points.size) { Vec2(0f, 0f) }
        }
        val colorTransform = requestColorTransform()

        // Entries 0 to 3 of the colour transform, with alpha scaled by this object's own alpha,
        // are the multiplied colour; entries 4 to 7 are copied unchanged as the added colour.
        val colorA = Color4(
            colorTransform[0], colorTransform[1], colorTransform[2], colorTransform[3] * getAlpha()
        )
        val colorB = Color4(
            colorTransform[4], colorTransform[5], colorTransform[6], colorTransform[7]
        )
        // For example, 5 points need 60 shorts.
        val size = points.size * 12
        if (vertexData.size != size) {
            vertexData = ShortArray(size)
        }
        // Each vertex packs 12 values: position, uv, multiplied color and added color
        for (i in 0..<points.size) {
            val vertexIndex = i * 12
            // Without a texture, every vertex gets uv (0, 0).
            val originUv = texture?.toUv(offsets[i]) ?: Vec2(0f, 0f)
            vertexData[vertexIndex] = VertexEncoder.encode(points[i].values[0])
            vertexData[vertexIndex + 1] = VertexEncoder.encode(points[i].values[1])
            vertexData[vertexIndex + 2] = VertexEncoder.encode(originUv.values[0])
            vertexData[vertexIndex + 3] = VertexEncoder.encode(originUv.values[1])
            vertexData[vertexIndex + 4] = VertexEncoder.encode(colorA.toArray()[0])
            vertexData[vertexIndex + 5] = VertexEncoder.encode(colorA.toArray()[1])
            vertexData[vertexIndex + 6] = VertexEncoder.encode(colorA.toArray()[2])
            vertexData[vertexIndex + 7] = VertexEncoder.encode(colorA.toArray()[3])
            vertexData[vertexIndex + 8] = VertexEncoder.encode((colorB.toArray()[0]))
            vertexData[vertexIndex + 9] = VertexEncoder.encode((colorB.toArray()[1]))
            vertexData[vertexIndex + 10] = VertexEncoder.encode((colorB.toArray()[2]))
            vertexData[vertexIndex + 11] = VertexEncoder.encode((colorB.toArray()[3]))
        }
    }

    public override fun doDispose() {
        if (isGlInitialized()) {
            // The texture's base texture is disposed along with this polygon, and both are freed
            // only if GL was set up.
            texture?.baseTexture?.dispose()
            buffer.dispose()
        }
        super.doDispose()
    }

    public override fun doInit() {
        shader = renderer.shaderLoader.load(renderer, "shaders/render_batch.glsl")
        buffer.create()
        // The buffer is created before the first rebuild, and points must already hold three or
        // more entries here, or init throws.
        rebuildBuffers()
    }

    public override fun doRender(transform: FloatArray) {
        if (!isGlInitialized()) {
            return
        }
        // Repacked every frame, so no change needs to invalidate anything.
        rebuildBuffers()

        val shader = requireShader()
        shader.bind()
        shader.setMatrix("uMVMatrix", transform, 1)

        GLES20.glEnable(GLES20.GL_BLEND)
        // Straight-alpha blending: the source colour is weighted by its own alpha.
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA)
        texture?.baseTexture?.bind(0)
        // The second argument is the vertex count, for example 60 shorts / 12 = 5 vertices.
        buffer.drawIndexed(vertexData, vertexData.size / 12)
    }
}
