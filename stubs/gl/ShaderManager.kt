// Stand-in for the renderer's shader manager (outside code): it hands out GlShader programs by
// path and macros and releases them; nothing is compiled.
package gl

import rs.lib.mp.pixi.Renderer

class ShaderManager {
    val shaders = mutableListOf<GlShader>()

    fun loadShader(renderer: Renderer, path: String, macros: Set<String>): GlShader =
        GlShader(path, macros).also { shaders.add(it) }

    fun releaseShader(shader: GlShader) {
        shaders.remove(shader)
        shader.release()
    }
}
