/*
 * Passes the chosen entry of items, as a string, with each selected item's id to updateFilePath,
 * so every selected item gets the same value.
 */
package kk.imagelocker

import app.locker.data.LockerDatabase

class ItemTransferTask(
    private val activity: ImageChildListHiddenActivity,
    private val items: Array<CharSequence>,
    private val checkedItemIndex: Int
) {
    fun run() {
        for (item in ImageChildListHiddenActivity.getSelectedItems(activity)) {
            LockerDatabase.updateFilePath(items[checkedItemIndex].toString(), item.fileId)
        }
    }
}
