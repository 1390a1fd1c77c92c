/*
 * Reads synchronously in doStart and finishes at once; entities stays empty until the task has
 * started.
 */
package yo.lib.mp.model.appdata

import entity.AppdataFileEntity
import rs.core.task.Task
import yo.lib.mp.model.YoModel

/** Reads every appdata file record from YoModel.appdataRepo into entities. */
class LoadAppdataFileEntities : Task() {
    var entities: List<AppdataFileEntity> = emptyList()
        private set

    override fun doStart() {
        entities = YoModel.appdataRepo.loadEntities()
        done()
    }
}
