// Stand-in for the GL renderer's texture manager (outside code): it keeps the live textures,
// which texture is bound to each unit and starts image loads; nothing is uploaded to a GPU.
package rs.lib.mp.pixi

class TextureManager(private val renderer: Renderer) {
    private val live = mutableListOf<BaseTexture>()
    private val bound = HashMap<Int, BaseTexture>()

    val textures: List<BaseTexture>
        get() = live

    fun isRegistered(texture: BaseTexture): Boolean = texture in live

    fun register(texture: BaseTexture) {
        live.add(texture)
    }

    fun unregister(texture: BaseTexture) {
        live.remove(texture)
        bound.values.removeAll { it === texture }
    }

    fun bind(texture: BaseTexture, unit: Int) {
        bound[unit] = texture
    }

    fun boundAt(unit: Int): BaseTexture? = bound[unit]

    /**
     * A load of the image at the asset [path], started on the render thread (at the next frame).
     * The flags (filter, wrap, mipmaps) only matter to a GPU upload.
     */
    fun loadTexture(path: String, flags: Int): TextureLoadTask {
        val task = TextureTaskFactory.createFromPath(renderer, path)
        renderer.renderThread.post { task.start() }
        return task
    }
}
