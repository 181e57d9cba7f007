/*
 * Keeps one lazily opened SQLite connection in a singleton and reads and writes three tables:
 * lockedfiles, trashtable and logininfo. Reads copy the first four columns of each row into
 * ImageBean objects, or collect plain lists of ids or folder names. Writes build ContentValues,
 * and deletes and updates match on fileid or on the filepath column, which stores the bean's
 * folderName. Every method catches and prints its exceptions, so a failed read returns an empty
 * list or empty string and a failed write is skipped without notice.
 */
package app.locker.data

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import app.util.AppLogger
import kk.imagelocker.MyApplication
import java.util.ArrayList

object LockerDatabase {
    /**
     * The shared connection, null until the first call needs it.
     */
    private var database: SQLiteDatabase? = null

    /**
     * Opens a writable handle through DatabaseHelper whenever the cached one is null or closed, so
     * a connection closed elsewhere is reopened on the next call instead of failing.
     */
    private fun getDatabase(): SQLiteDatabase {
        if (database == null || (database != null && !database?.isOpen!!)) {
            AppLogger.log("Creating new DB")
            database = DatabaseHelper(MyApplication.mApplication).writableDatabase
        }
        return database!!
    }

    /**
     * Builds albums from locked rows, keeping folderNames and albumList index-aligned so the
     * folder at position i owns albumList[i]. Example: rows (1,A,x), (2,B,y), (3,A,z) give folders
     * [A,B], with A holding x and z and B holding y. A row with an empty file name still creates
     * its album but adds no image, so an album can exist with an empty image list.
     */
    fun getLockedFilesGrouped(): Pair<ArrayList<String>, ArrayList<Album>> {
        val albumList = ArrayList<Album>()
        val folderNames = ArrayList<String>()

        try {
            val cursor = getDatabase().rawQuery("select * from lockedfiles", null) ?: return Pair(folderNames, albumList)
            
            cursor.use {
                if (cursor.count > 0) {
                    cursor.moveToFirst()
                    do {
                        val imageBean = ImageBean().apply {
                            fileId = cursor.getString(0) ?: ""
                            folderName = cursor.getString(1) ?: ""
                            fileName = cursor.getString(2) ?: ""
                            thumbnailPath = cursor.getString(3) ?: ""
                        }

                        // The else branch runs only after contains found the name, so indexOf
                        // there never returns -1.
                        if (!folderNames.contains(imageBean.folderName)) {
                            folderNames.add(imageBean.folderName)
                            val album = Album().apply {
                                folderName = imageBean.folderName
                                val imageList = ArrayList<ImageBean>()
                                if (imageBean.fileName.isNotEmpty()) {
                                    imageList.add(imageBean)
                                }
                                images = imageList
                            }
                            albumList.add(album)
                        } else {
                            val albumIndex = folderNames.indexOf(imageBean.folderName)
                            val images = albumList[albumIndex].images
                            if (imageBean.fileName.isNotEmpty()) {
                                images.add(imageBean)
                            }
                        }
                    } while (cursor.moveToNext())
                }
                cursor.close()
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

        return Pair(folderNames, albumList)
    }

    /**
     * The filepath column holds the folder name written by insertLockedFile, so this returns rows
     * whose folder equals folderName exactly, leaving out rows with an empty file name.
     */
    fun getLockedFilesInFolder(folderName: String): ArrayList<ImageBean> {
        val imageList = ArrayList<ImageBean>()
        try {
            val cursor = getDatabase().rawQuery("select * from lockedfiles where filepath=?", arrayOf(folderName)) ?: return imageList
            
            cursor.use {
                if (cursor.count > 0) {
                    cursor.moveToFirst()
                    do {
                        val imageBean = ImageBean().apply {
                            fileId = cursor.getString(0) ?: ""
                            this.folderName = cursor.getString(1) ?: ""
                            fileName = cursor.getString(2) ?: ""
                            thumbnailPath = cursor.getString(3) ?: ""
                        }
                        if (imageBean.fileName.isNotEmpty()) {
                            imageList.add(imageBean)
                        }
                    } while (cursor.moveToNext())
                }
                cursor.close()
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        return imageList
    }

    /**
     * Collects column 0 of every locked row, including rows with an empty file name, which the two
     * bean-building reads of lockedfiles leave out of their image lists.
     */
    fun getLockedFileIds(): ArrayList<String> {
        val idList = ArrayList<String>()
        try {
            val cursor = getDatabase().rawQuery("select * from lockedfiles", null) ?: return idList
            
            cursor.use {
                if (cursor.count > 0) {
                    cursor.moveToFirst()
                    do {
                        val fileId = cursor.getString(0)
                        idList.add(fileId)
                    } while (cursor.moveToNext())
                }
                cursor.close()
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        return idList
    }

    /**
     * Returns every trash row, empty file names included; only the first four columns are read, so
     * duration and file size saved by insertTrashFile keep their empty defaults here.
     */
    fun getTrashFiles(): ArrayList<ImageBean> {
        val imageList = ArrayList<ImageBean>()
        try {
            val cursor = getDatabase().rawQuery("select * from trashtable", null) ?: return imageList
            
            cursor.use {
                if (cursor.count > 0) {
                    cursor.moveToFirst()
                    do {
                        val imageBean = ImageBean().apply {
                            fileId = cursor.getString(0) ?: ""
                            folderName = cursor.getString(1) ?: ""
                            fileName = cursor.getString(2) ?: ""
                            thumbnailPath = cursor.getString(3) ?: ""
                        }
                        imageList.add(imageBean)
                    } while (cursor.moveToNext())
                }
                cursor.close()
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        return imageList
    }

    fun getTrashFileIds(): ArrayList<String> {
        val idList = ArrayList<String>()
        try {
            val cursor = getDatabase().rawQuery("select * from trashtable", null) ?: return idList
            
            cursor.use {
                if (cursor.count > 0) {
                    cursor.moveToFirst()
                    do {
                        val fileId = cursor.getString(0)
                        idList.add(fileId)
                    } while (cursor.moveToNext())
                }
                cursor.close()
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        return idList
    }

    /**
     * DISTINCT yields each folder value once, in whatever order SQLite returns it.
     */
    fun getLockedFolders(): ArrayList<String> {
        val folderList = ArrayList<String>()
        try {
            val cursor = getDatabase().rawQuery("select distinct filepath from lockedfiles", null) ?: return folderList
            
            cursor.use {
                if (cursor.count > 0) {
                    cursor.moveToFirst()
                    do {
                        val folderPath = cursor.getString(0)
                        folderList.add(folderPath)
                    } while (cursor.moveToNext())
                }
                cursor.close()
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        return folderList
    }

    /**
     * Reads column 0 of the first logininfo row only, returning an empty string when the table is
     * empty or the query fails; because saveLoginInfo appends, calling clearLoginInfo before
     * saving keeps that first row the current one.
     */
    fun getPassword(): String {
        var password = ""
        try {
            val cursor = getDatabase().rawQuery("select * from logininfo", null) ?: return password
            
            cursor.use {
                if (cursor.count > 0) {
                    cursor.moveToFirst()
                    password = cursor.getString(0)
                }
                cursor.close()
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        return password
    }

    /**
     * Removes every locked row with this id; nothing happens when none match.
     */
    fun deleteLockedFileById(id: String) {
        try {
            getDatabase().delete("lockedfiles", "fileid=?", arrayOf(id))
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * The bean's folderName goes into the filepath column, the value that getLockedFilesInFolder,
     * renameFolder and deleteLockedFilesByFolder match against.
     */
    fun insertLockedFile(imageBean: ImageBean) {
        try {
            val values = ContentValues().apply {
                put("fileid", imageBean.fileId)
                put("filepath", imageBean.folderName)
                put("filename", imageBean.fileName)
                put("thumbnailpath", imageBean.thumbnailPath)
            }
            getDatabase().insert("lockedfiles", null, values)
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Removes all logininfo rows, leaving getPassword to return an empty string.
     */
    fun clearLoginInfo() {
        try {
            getDatabase().delete("logininfo", null, null)
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Adds a row next to any earlier ones unless clearLoginInfo ran first.
     */
    fun saveLoginInfo(password: String, dateTxt: String) {
        try {
            val values = ContentValues().apply {
                put("password", password)
                put("datetxt", dateTxt)
            }
            getDatabase().insert("logininfo", null, values)
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Removes every trash row with this id.
     */
    fun deleteTrashFileById(id: String) {
        try {
            getDatabase().delete("trashtable", "fileid=?", arrayOf(id))
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Uses the same column mapping as insertLockedFile, plus duration and file size.
     */
    fun insertTrashFile(imageBean: ImageBean) {
        try {
            val values = ContentValues().apply {
                put("fileid", imageBean.fileId)
                put("filepath", imageBean.folderName)
                put("filename", imageBean.fileName)
                put("thumbnailpath", imageBean.thumbnailPath)
                put("duration", imageBean.duration)
                put("filesize", imageBean.fileSize)
            }
            getDatabase().insert("trashtable", null, values)
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Removes every row of the folder, including rows with an empty file name, so the album
     * disappears from getLockedFilesGrouped.
     */
    fun deleteLockedFilesByFolder(folderName: String) {
        try {
            getDatabase().delete("lockedfiles", "filepath=?", arrayOf(folderName))
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Note the argument order, new name first: every row whose folder column equals oldName is
     * rewritten to newName.
     */
    fun renameFolder(newName: String, oldName: String) {
        try {
            val values = ContentValues().apply {
                put("filepath", newName)
            }
            getDatabase().update("lockedfiles", values, "filepath=?", arrayOf(oldName))
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    // Rows whose folder column holds a path get the name of that path's parent folder.
    fun normalizeFolderPaths() {
        try {
            val cursor = getDatabase().rawQuery("select * from lockedfiles", null) ?: return
            
            cursor.use {
                if (cursor.count > 0) {
                    cursor.moveToFirst()
                    do {
                        // Example: "/storage/emulated/0/Pictures/Cats/a.jpg" has parent
                        // "/storage/emulated/0/Pictures/Cats", so the row's folder becomes "Cats";
                        // values without a slash are left as they are.
                        val filePath = cursor.getString(1) ?: ""
                        if (filePath.contains("/")) {
                            // A value whose parent is null, such as "a/", throws here, and the
                            // catch below ends the whole pass with later rows unchanged.
                            val folderPath = java.io.File(cursor.getString(1)).parent
                            val newPath = folderPath.substringAfterLast("/")
                            val fileId = cursor.getString(0)
                            // The update goes by fileid, so every row sharing that id is
                            // rewritten, not just the one under the cursor.
                            updateFilePath(newPath, fileId)
                        }
                    } while (cursor.moveToNext())
                }
                cursor.close()
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Sets the folder column of every locked row with this id.
     */
    fun updateFilePath(folderName: String, fileId: String) {
        try {
            val values = ContentValues().apply {
                put("filepath", folderName)
            }
            getDatabase().update("lockedfiles", values, "fileid=?", arrayOf(fileId))
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }
}
