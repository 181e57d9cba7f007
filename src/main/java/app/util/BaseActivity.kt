package app.util

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityOptionsCompat
import androidx.core.view.WindowInsetsControllerCompat
import app.theme.ThemeHelper
import security.LockScreen

/** The other names the screens use for this base. */
typealias HostActivity = BaseActivity

/**
 * Base of every screen: applies the chosen theme before views are inflated, routes Back and the
 * action bar's Up to [backPressed], and starts activities for a result with a callback.
 */
open class BaseActivity : AppCompatActivity(), LockScreen {
    private var onResult: ((ActivityResult) -> Unit)? = null
    private val resultLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            onResult?.invoke(result)
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        ThemeHelper.applyTheme(this)
        super.onCreate(savedInstanceState)
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() = backPressed()
        })
    }

    open fun backPressed() {
        finish()
    }

    fun startActivityForResult(intent: Intent, options: ActivityOptionsCompat? = null, onForResult: (ActivityResult) -> Unit) {
        onResult = onForResult
        resultLauncher.launch(intent, options)
    }

    fun startActivityForResult(intent: Intent, onForResult: (ActivityResult) -> Unit) =
        startActivityForResult(intent, null, onForResult)

    /** Up arrow on, no icon beside the title. */
    fun setActionBarIconGone(actionBar: ActionBar?) {
        actionBar?.setDisplayHomeAsUpEnabled(true)
        actionBar?.setDisplayShowHomeEnabled(false)
        actionBar?.setDisplayUseLogoEnabled(false)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            backPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    fun setLightStatusBar(light: Boolean) {
        WindowInsetsControllerCompat(window, window.decorView).isAppearanceLightStatusBars = light
    }

    override fun showLoginUI() {
    }

    override fun showBiometricDialog() {
    }
}
