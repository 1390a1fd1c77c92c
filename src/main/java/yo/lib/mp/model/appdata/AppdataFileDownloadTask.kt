package yo.lib.mp.model.appdata

import appcontext.AppContextHolder
import rs.core.file.FileDownloadTask
import java.io.File

/**
 * Downloads the appdata file [fileId] of the server folder [serverPath] (under
 * [AppdataServer.rootUrl]) to the same place under filesDir/appdata.
 */
class AppdataFileDownloadTask(serverPath: String, fileId: Long) : FileDownloadTask(
    AppdataServer.rootUrl.trimEnd('/') + "/" + serverPath.trim('/') + "/" + fileId,
    File(AppContextHolder.appContext().filesDir, "appdata/" + serverPath.trim('/') + "/" + fileId)
)
