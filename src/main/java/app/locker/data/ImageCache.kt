package app.locker.data

/** Hands the items of the tapped device album from ImageListActivity to ImageChildListActivity. */
object ImageCache {
    private var imageList: ArrayList<ImageBean>? = null

    fun getImageList(): ArrayList<ImageBean>? = imageList

    fun setImageList(list: ArrayList<ImageBean>?) {
        imageList = list
    }
}
