/*
 * Waits one second, then handles each selected item in turn, updating the progress dialog on the
 * main thread with a running count. Each item's database row is removed; with trash enabled the
 * item is inserted as a trash entry, otherwise its directory under the root's .innovideolocker
 * folder is deleted.
 */
package kk.imagelocker

import app.dialog.ProgressDialog
import app.locker.data.LockerDatabase
import app.locker.data.isTrashEnabled
import app.storage.VaultFiles
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

class DeleteItemsTask(
    private val activity: ImageChildListHiddenActivity,
    private val dialog: ProgressDialog
) {
    suspend fun run() {
        delay(1000L)
        ImageChildListHiddenActivity.getSelectedItems(activity).forEachIndexed { index, item ->
            withContext(Dispatchers.Main) {
                val msg = String.format(
                    activity.getString(R.string.deleting_items),
                    index + 1,
                    ImageChildListHiddenActivity.getSelectedItems(activity).size
                )
                dialog.setMessage(msg)
            }
            LockerDatabase.deleteLockedFileById(item.fileId)
            if (isTrashEnabled(activity)) {
                LockerDatabase.insertTrashFile(item)
            } else {
                val root = activity.findRootForFile(item.fileId)
                val dir = "$root/.innovideolocker/${item.fileId}"
                VaultFiles.delete(dir)
            }
        }
    }
}
