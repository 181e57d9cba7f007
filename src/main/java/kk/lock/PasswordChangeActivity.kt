/*
 * Runs a two-step PIN change on the shared PinPadActivity keypad. Step 1 checks the entered code
 * against the stored password. Step 2 takes the new code twice and saves it only when both entries
 * match. Key presses build the passcode string, and updatePasscodeDots keeps one dot per digit.
 * The done button checks the length and then calls advanceStep, which holds the step logic.
 */
package kk.lock

import android.os.Bundle
import android.view.View
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import app.ads.AdManager
import app.util.DialogUtil
import app.locker.data.LockerDatabase
import app.util.shake
import java.text.DateFormat
import java.util.Date

class PasswordChangeActivity : PinPadActivity() {

    //LockerDatabase saved pass
    private var savedPasscode: String = ""

    /**
    Uses for witch screen you want to show
    step 1. for enter old password
    step 2. enter new password
     */
    private var step: Int = 0

    /**
    current enter passcode
     */
    private var passcode = ""


    private var adPending = false
    /**
    enter new Passcode at 1st time enter
     */
    private var newPasscode: String = ""

    private fun onSubmitClick(v: View) {
        submitPasscode()
    }

    private fun submitPasscode() {

        // Codes of three digits or fewer are cleared and rejected, so "123" fails and "1234" goes
        // on.
        if (passcode.length <= 3) {
            passcode = ""
            updatePasscodeDots()
            if (step == 2) {
                binding.passcodeTitle.text = getString(R.string.your_new_passcode_does_not_meet_criteria)
            }
            return
        }

        if (passcode.length > MAX_LENGTH) {
            //shake
            shake(binding.passcodeDisplay, 500L, DecelerateInterpolator())
            return
        }

        advanceStep()
    }

    /**
     * Each call adds or removes at most one dot, or clears them all when the passcode is empty. It
     * must therefore run after every single-character change or full reset. For example, passcode
     * "12" with one dot gets a second dot.
     */
    private fun updatePasscodeDots() {
        if (passcode.isEmpty()) {
//            clear all dots
            binding.passcodeDisplay.removeAllViews()
        } else if (passcode.length > binding.passcodeDisplay.childCount) {
            val imageView = ImageView(this)
            imageView.setImageResource(R.drawable.passcode_dot_on)
            imageView.layoutParams = LinearLayout.LayoutParams(
                WRAP_CONTENT,
                WRAP_CONTENT
            )
            binding.passcodeDisplay.addView(imageView)
        } else if (passcode.length < binding.passcodeDisplay.childCount) {
            binding.passcodeDisplay.removeViewAt(binding.passcodeDisplay.childCount - 1)
        }
    }

    private fun advanceStep() {
        // The old code is only compared during step 1. A match moves to step 2 and clears the
        // entry for the new code.
        if (savedPasscode == passcode && step == 1) {
            step++
            binding.passcodeTitle.text = getString(R.string.your_new_passcode_does_not_meet_criteria)
            passcode = ""
            updatePasscodeDots()
        } else if (step == 2) {
            // The first step-2 entry is kept in newPasscode, and the next submitted entry must
            // equal it.
            if (newPasscode.isEmpty()) {
                newPasscode = passcode
                passcode = ""
                updatePasscodeDots()
                binding.passcodeTitle.text = getString(R.string.re_enter_passcode_description)
            } else if (newPasscode == passcode) {
                val date =
                    DateFormat.getDateTimeInstance().format(Date())
                // Old login info is cleared before the new passcode is saved together with the
                // current date and time, formatted for the device locale.
                LockerDatabase.clearLoginInfo()
                LockerDatabase.saveLoginInfo(passcode,date)
                DialogUtil.showToast(this, getString(R.string.password_saved))
                finish()
            } else {
                DialogUtil.showToast(this, getString(R.string.incorrect))
                // On a mismatch both entries are reset, so the user starts the new code again.
                newPasscode = ""
                passcode = ""
                updatePasscodeDots()
                binding.passcodeTitle.text =
                    getString(R.string.your_new_passcode_does_not_meet_criteria)
            }
        } else {
            // Reached in step 1 when the entry does not match the stored password. The step stays
            // at 1.
            passcode = ""
            updatePasscodeDots()
            binding.passcodeTitle.text = getString(R.string.old_passcode_not_valid)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setActionBarIconGone(supportActionBar)
        supportActionBar?.title = "PIN change"
        savedPasscode = LockerDatabase.getPassword()
        binding.passcodeTitle.text = getString(R.string.old_passcode_description)
        step = 1
        // These two key backgrounds are set before updateLayout so that they take effect when the
        // layout is applied.
        buttonBackgrounds[9] = R.drawable.text_button_touch
        buttonBackgrounds[11] = R.drawable.numeric_button_touch

        updateLayout()

        binding.doneButton.setOnClickListener { onSubmitClick(it) }


        // Set keypad listener
        setListener {


            when (it) {
                // Key 11 adds the digit 0. Key 12 deletes the last digit, key 10 backs out, and
                // entry stops with a shake once MAX_LENGTH digits are reached.
                1, 2, 3, 4, 5, 6, 7, 8, 9, 11 -> {
                    if (passcode.length >= MAX_LENGTH) {
                        shake(binding.passcodeDisplay, 500L, DecelerateInterpolator())
                        return@setListener
                    }
                    passcode += if (it == 11) "0" else it.toString()
                }
                12 -> if (passcode.isNotEmpty()) passcode = passcode.substring(
                    0,
                    passcode.length - 1
                )
                10 ->
                    backPressed()


            }
            updatePasscodeDots()
        }

        setAdContainer(binding.adViewContainer)
        // Stores whether a full-screen ad was shown, so that onResume can react to the first
        // resume that follows it.
        adPending = AdManager.showFullAd(this)
    }

    override fun onResume() {
        super.onResume()
        // After an ad the result-pending flag is set to false once, and clearing adPending makes
        // later resumes pass true.
        setResultPending(!adPending)
        adPending = false
    }
}
