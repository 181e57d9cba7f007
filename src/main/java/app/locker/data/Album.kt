package app.locker.data

/** One album: its name and its locked items. */
class Album {
    var folderName: String = ""
    var images: ArrayList<ImageBean> = ArrayList()

    var albumName: String
        get() = folderName
        set(value) { folderName = value }

    var childList: ArrayList<ImageBean>
        get() = images
        set(value) { images = value }
}
