/*
 * Routes app launch to the right login screen after a one-time migration of the lock type setting.
 * On the first run, the older "locktype" preference becomes "pattern_lock" or "pin_lock", and a
 * flag stops later runs from repeating the mapping. isPatternLock then chooses between the
 * pattern-compare login, which gets the stored pattern, and the PIN login.
 */
package kk.imagelocker

import android.content.Intent
import android.os.Bundle
import app.locker.data.isLockScreenTypeCorrected
import app.locker.data.isPatternLock
import app.locker.data.readPattern
import app.locker.data.setLockScreenType
import app.locker.data.setLockScreenTypeCorrected
import app.storage2.BaseAdActivity
import com.kk.android.lockpattern.LockPatternActivity
import app.util.AppLogger
import app.util.DialogUtil
import kk.lock.LoginActivity
import kk.lock.LoginPatternActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

class FirstOpenScreen : BaseAdActivity() {
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_first_open_screen)
        AppLogger.log("Start the App")
        // The conversion finishes before the lock type below picks the login screen.
        runBlocking {
           withContext(Dispatchers.IO) {
               //Derive the lock screen type once from the stored "locktype" preference
               if (!this@FirstOpenScreen.isLockScreenTypeCorrected()) {
                   AppLogger.log("Lock screen type value corrected")
                   this@FirstOpenScreen.setLockScreenTypeCorrected(true)
                   // A missing preference defaults to the PIN name, so any stored value other than
                   // the pattern string maps to "pin_lock".
                   this@FirstOpenScreen.setLockScreenType(if (DialogUtil.getPreferences(this@FirstOpenScreen)
                           .getString("locktype", this@FirstOpenScreen.getString(
                               R.string.pin_based_lockscreen_name)) ==
                       this@FirstOpenScreen.getString(R.string.string_locktype_pattern))
                       "pattern_lock" else "pin_lock")
               }
               AppLogger.log("Lock screen type value corrected finished")
           }
        }
        if (this@FirstOpenScreen.isPatternLock()) {
            Intent(LockPatternActivity.ACTION_COMPARE_PATTERN, null,
                this@FirstOpenScreen, LoginPatternActivity::class.java).let {
                // The stored pattern goes along so LoginPatternActivity can check the user's input
                // against it.
                it.putExtra(LockPatternActivity.EXTRA_PATTERN, this@FirstOpenScreen.readPattern())
                this@FirstOpenScreen.startActivity(it)
            }
        } else DialogUtil.startActivityFor(this@FirstOpenScreen, LoginActivity::class.java)
        // Finishing removes this screen from the back stack, so Back from the login screen does
        // not return here.
        finish()
    }
}
