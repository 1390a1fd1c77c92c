/*
 * Builds URLs and paths from plain strings: trailing slashes on rootUrl and outer slashes on a
 * resource path are dropped, so "/village/a.json/" becomes "landscape/village/a.json", and an id
 * ending in a slash resolves to null.
 */
package yo.lib.mp.model.appdata

/**
 * Where appdata (landscape files) is downloaded from. [rootUrl] is a setting (the system
 * property "appdata.url" by default): a file: URL of a local folder or an http: URL on this
 * machine.
 */
object AppdataServer {
    /**
     * Read once when AppdataServer is first used; setting it later changes every URL built
     * afterwards.
     */
    @JvmStatic
    var rootUrl: String = System.getProperty("appdata.url") ?: "http://localhost:8080/appdata"

    /** The URL of the landscape folder, or of [subPath] under it. */
    @JvmStatic
    fun getLandscapeRootUrl(subPath: String?): String =
        rootUrl.trimEnd('/') + "/landscape" + if (subPath == null) "" else "/$subPath"

    /** The appdata-relative path of a landscape resource "<landscape>/<file>" (under "landscape/", where it is cached), as marked for use. */
    @JvmStatic
    fun buildRelativePathForLandscapeResource(path: String): String = "landscape/" + path.trim('/')

    /** The server folder of a native landscape: the last segment of its id, e.g. "landscape/village" gives "village". */
    @JvmStatic
    fun resolveNativeLandscapePath(id: String): String? = id.substringAfterLast('/').ifEmpty { null }
}
