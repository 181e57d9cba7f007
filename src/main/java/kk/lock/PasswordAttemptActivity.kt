/*
 * Shows a lockout screen after repeated wrong entries, counts down the remaining lock time, then
 * sends the user back to the right login screen. On creation it loads AttemptLimiter state and
 * works out the remaining time from the last-updated time and the previous level. A CountDownTimer
 * shows that time on each tick, and when it ends it opens the pattern screen or the PIN screen and
 * closes this one. The recovery button opens PasswordRecoverySendActivity only when a recovery
 * mail address is stored.
 */
package kk.lock

import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import app.ads.AdManager
import app.theme.AppFonts
import app.databinding.ItemButtonBinding
import app.util.DialogUtil
import app.locker.data.LockerDatabase
import app.locker.data.getRecoveryMail
import app.locker.data.isPatternLock
import app.locker.data.readPattern
import app.storage2.BaseAdActivity
import com.kk.android.lockpattern.LockPatternActivity

class PasswordAttemptActivity : BaseAdActivity() {
    private lateinit var binding: ItemButtonBinding

    private var attemptTracker = AttemptLimiter()

    private var countDownTimer: CountDownTimer? = null

    private fun onRecoverClick(view: View) {

        if(getRecoveryMail(this).isEmpty()){
            val title = getString(R.string.Info)
            val message = getString(R.string.sorry_you_are_not_register_mailid)
            DialogUtil.showMessageDialog(this,title,message)
        }else {
            setResultPending(false)
            val intent = Intent(this,PasswordRecoverySendActivity::class.java)
            // PasswordRecoverySendActivity reads this "password" extra and posts it as the
            // passcode field of its recovery request.
            intent.putExtra("password",LockerDatabase.getPassword())
            startActivity(intent)
        }

    }

    // Back navigation is disabled on this screen
    override fun backPressed() {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ItemButtonBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.itemSubtitle.typeface = AppFonts.typeface
        binding.itemTitle.typeface = AppFonts.typeface

        val adSize = (resources.displayMetrics.widthPixels / 1.1f).toInt()
        AdManager.loadNativeAd(this,binding.itemRoot,adSize)

        attemptTracker = attemptTracker.load(this)

        // This first holds the time elapsed since the last update. Each branch subtracts it from
        // that level's lock length to get the time left. For example, a 60000 ms lock with 20000
        // ms elapsed leaves 40000 ms. On a null level the value stays as the elapsed time.
        var lockMillis = System.currentTimeMillis() - attemptTracker.getLastUpdated()
        when (attemptTracker.getPreviousLevel()) {
            AttemptLimiter.AttemptLevel.NORMAL -> lockMillis =
                attemptTracker.getNormalLockMillis() - lockMillis

            AttemptLimiter.AttemptLevel.MEDIUM -> lockMillis =
                attemptTracker.getMediumLockMillis() - lockMillis

            AttemptLimiter.AttemptLevel.HIGH -> lockMillis = attemptTracker.getHighLockMillis() - lockMillis
            AttemptLimiter.AttemptLevel.VERY_HIGH -> lockMillis = attemptTracker.getVeryHighLockMillis() - lockMillis
            null -> {}
        }

        binding.itemSelect.setOnClickListener { onRecoverClick(it) }

        // One second is added to the remaining time. If the lock has already run out, the duration
        // is zero or less, and Android's CountDownTimer calls onFinish straight away.
        countDownTimer = object : CountDownTimer(lockMillis + 1000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                binding.itemSubtitle.text = attemptTracker.formatRemaining(millisUntilFinished)
            }

            override fun onFinish() {
                if (isPatternLock(this@PasswordAttemptActivity)) {
                    val pattern = readPattern(this@PasswordAttemptActivity)
                    val lockPatternIntent = Intent(
                        LockPatternActivity.ACTION_COMPARE_PATTERN,
                        null, this@PasswordAttemptActivity, LoginPatternActivity::class.java
                    )
                    lockPatternIntent.putExtra(
                        LockPatternActivity.EXTRA_PATTERN,
                        pattern
                    )
                    lockPatternIntent.putExtra("fromLoginAttempt", true)
                    startActivity(lockPatternIntent)
                } else {
                    val intent = Intent(this@PasswordAttemptActivity, LoginActivity::class.java)
                    intent.putExtra("fromLoginAttempt", true)
                    startActivity(intent)
                }
                // Finishing removes the lockout screen, so the login screen it just started does
                // not lead back to it.
                finish()
            }
        }.start()

        // The unit is picked from the length of the lock-time text. A text of two characters or
        // fewer, such as "30", gets " seconds", and anything longer gets " minutes".
        val message =
            ("That's ${attemptTracker.getTotalAttempts()} incorrect entries in a row.\nPlease wait ${attemptTracker.getLockTimeText()}" +
                    if (attemptTracker.getLockTimeText().length > 2) " minutes" else " seconds") + " before you try again.\n" + "(We do this for security purpose.)"



        binding.itemTitle.text = message


    }

    override fun onDestroy() {
        // Cancelling stops onFinish from starting a login screen after this activity has been
        // destroyed.
        countDownTimer?.cancel()
        super.onDestroy()
    }
}
