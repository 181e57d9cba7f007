package app.locker.data

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/**
 * The locker's tables. LockerDatabase reads rows by position, so the column order is fixed:
 * lockedfiles and trashtable start with fileid, filepath (the album name), filename, thumbnailpath.
 */
class DatabaseHelper(context: Context) : SQLiteOpenHelper(context, "locker.db", null, 1) {
    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL("create table lockedfiles (fileid text, filepath text, filename text, thumbnailpath text, filesize text)")
        db.execSQL("create table trashtable (fileid text, filepath text, filename text, thumbnailpath text, duration text, filesize text)")
        db.execSQL("create table logininfo (password text, datetxt text)")
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
    }

    /** The older Java screens open their connection through this name and close it themselves. */
    @JvmField val openHelper: SQLiteOpenHelper = this

    fun clearTable(table: String) {
        writableDatabase.delete(table, null, null)
    }

    fun insert(values: ContentValues, table: String) {
        writableDatabase.insert(table, null, values)
    }
}
