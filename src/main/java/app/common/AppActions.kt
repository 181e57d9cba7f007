package app.common

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import app.storage2.BaseAdActivity
import kk.imagelocker.ImageListActivity
import kk.imagelocker.ImageListHiddenActivity

/**
 * Screen-independent actions: the drawer's lock/unlock targets, sharing a text and opening the
 * app's store page (rate).
 */
object AppActions {

    /** Lock: the device albums, locking into "Main album" as the home's menu does. */
    fun openAlbumsToLock(activity: BaseAdActivity) {
        val intent = Intent(activity, ImageListActivity::class.java)
        intent.putExtra("folder", "Main album")
        activity.startActivityForResult(intent) { activity.handleRequestResult(it.resultCode) }
    }

    /** Unlock: the hidden albums (home), brought to the front rather than opened twice. */
    fun openHiddenAlbums(activity: Activity) {
        val intent = Intent(activity, ImageListHiddenActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
        activity.startActivity(intent)
    }

    fun shareText(activity: Activity, text: String) {
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "text/plain"
        intent.putExtra(Intent.EXTRA_TEXT, text)
        activity.startActivity(Intent.createChooser(intent, null))
    }

    /** Opens this app's page in the store app, else in the browser. */
    fun rateApp(activity: Activity) {
        try {
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.packageName)))
        } catch (e: ActivityNotFoundException) {
            activity.startActivity(
                Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + activity.packageName))
            )
        }
    }
}
