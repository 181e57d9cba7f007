package app.locker.data

/** One album: its name and its locked items. */
class Album {
    var folderName: String = ""
    var images: ArrayList<ImageBean> = ArrayList()
}
