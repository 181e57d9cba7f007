/*
 * Sets up the process: stores a static reference to the application, initializes mobile ads and
 * records the most recently started activity through the activity lifecycle callbacks. When the
 * whole process comes to the foreground, a process-level observer checks that recorded activity.
 * If it is a login screen, the observer either shows an app-open ad or shows the login UI and
 * biometric prompt. While an ad is showing, newly started activities are not recorded.
 */
package kk.imagelocker

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.lifecycleScope
import app.locker.data.isPasswordCreated
import com.google.android.gms.ads.MobileAds
import app.ads.AdManager.AppOpenAdLoader as AppOpenAdManager
import app.util.AppLogger
import security.LockScreen
import security.canShowAppOpenAd
import app.util.HostActivity
import app.util.hasSuccessFlag
import kk.lock.LoginActivity
import kk.lock.LoginPatternActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import base.BaseApplication

class MyApplication : BaseApplication(), Application.ActivityLifecycleCallbacks, LifecycleObserver {

	private lateinit var appOpenAdManager: AppOpenAdManager
	private var currentActivity: Activity? = null
	private lateinit var foregroundObserver: DefaultLifecycleObserver

	override fun onCreate() {
		AppLogger.log("onCreate()")
		super.onCreate()
		// Assigned first so the companion's context getter works once onCreate has started.
		mApplication = this

		MainScope().launch(Dispatchers.Main) {
			withContext(Dispatchers.IO) {
				AppLogger.setEnabled(false)
			}
		}
		// The callbacks and the observer fire only after onCreate returns, so appOpenAdManager,
		// assigned at the end, is ready when they read it.
		registerActivityLifecycleCallbacks(this)
		MobileAds.initialize(this)
		foregroundObserver = object : DefaultLifecycleObserver {
			override fun onStart(owner: LifecycleOwner) {
				super.onStart(owner)
				AppLogger.log("DefaultLifecycleObserver")
				currentActivity?.let {
					if (it is LockScreen) {
						(it as LifecycleOwner).lifecycleScope.launch(Dispatchers.Main) {
							withContext(Dispatchers.IO) {
								// The ad needs all three conditions: canShowAppOpenAd allows it,
								// there is no success flag, and a password exists. Otherwise the
								// login UI and biometric dialog appear. Other LockScreen
								// activities get neither.
								if (it is LoginActivity || it is LoginPatternActivity) {
									if ((it as AppCompatActivity).canShowAppOpenAd() && !it.hasSuccessFlag() && isPasswordCreated(this@MyApplication))
										withContext(Dispatchers.Main) { appOpenAdManager.showAd(it as HostActivity) }
									else
										withContext(Dispatchers.Main) { it.showLoginUI(); it.showBiometricDialog() }
								}
							}
						}
					}
				}
			}
		}
		ProcessLifecycleOwner.get().lifecycle.addObserver(foregroundObserver)
		appOpenAdManager = AppOpenAdManager()
		AppLogger.log("onCreate() ended")
	}

	override fun onActivityCreated(activity: Activity, bundle: Bundle?) {
	}

	override fun onActivityStarted(activity: Activity) {
		// Skipped while an ad shows, so currentActivity keeps the screen that was recorded before
		// the ad.
		if (!appOpenAdManager.showing)
			currentActivity = activity
	}

	override fun onActivityResumed(activity: Activity) {
	}

	override fun onActivityPaused(activity: Activity) {
	}

	override fun onActivityStopped(activity: Activity) {
	}

	override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
	}

	override fun onActivityDestroyed(activity: Activity) {
	}

	companion object {

		lateinit var mApplication: MyApplication
			private set

		/**
		 * Throws UninitializedPropertyAccessException if read before onCreate sets mApplication.
		 */
		val context: Context
			get() = mApplication.applicationContext
	}
}
