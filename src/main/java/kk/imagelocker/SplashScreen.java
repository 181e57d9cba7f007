/*
 * Routes app start-up from saved preferences: when the secret door switch is on and its value is 1
 * or 2, it opens the matching secret door screen; otherwise it opens a pattern check or a plain
 * login screen, depending on the lock type, and in every case it then closes itself.
 */
package kk.imagelocker;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import app.locker.data.ImageLoadKt;
import app.util.BaseActivity;
import app.util.DialogUtil;

import com.inno.videolocker.R;
import com.kk.android.lockpattern.LockPatternActivity;

import kk.settings.SecretDoorFullViewActivity;

public class SplashScreen extends BaseActivity {
	private SharedPreferences prefs;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		prefs = DialogUtil.INSTANCE.getPreferences(this);
		setContentView(R.layout.splashxml);

		// A "secret_door_value" of 1 picks the empty gallery screen and 2 the loading screen; any
		// other value, or the switch being off, falls through to the login branch.
		if (prefs.getBoolean("secret_door_onoff", false) && prefs.getInt("secret_door_value", 0) == 1) {
			Intent myIntent = new Intent(this, SecretDoorFullViewActivity.class);
			myIntent.putExtra("title", getString(R.string.empty_gallery_screen));
			myIntent.putExtra("type", SecretDoorFullViewActivity.ScreenType.EMPTY_GALLERY_SCREEN);
			// Passing false here makes the secret door screen hide its toolbar.
			myIntent.putExtra("fromSettings", false);
			startActivity(myIntent);
		} else if (prefs.getBoolean("secret_door_onoff", false) && prefs.getInt("secret_door_value", 0) == 2) {
			Intent myIntent = new Intent(this, SecretDoorFullViewActivity.class);
			myIntent.putExtra("title", getString(R.string.loading_screen));
			myIntent.putExtra("type", SecretDoorFullViewActivity.ScreenType.LOADING_SCREEN);
			myIntent.putExtra("fromSettings", false);
			startActivity(myIntent);
		} else {
			// The lock type is stored as a localized string, so a missing key defaults to the
			// "disable" text and leads to LoginActivity.
			if (prefs.getString("locktype", getString(R.string.disable)).equals(getString(R.string.enable))) {
				char[] pattern = ImageLoadKt.readPattern(this);
				Intent intent = new Intent(LockPatternActivity.ACTION_COMPARE_PATTERN, null, SplashScreen.this,
						LoginPatternActivity.class);
				intent.putExtra(LockPatternActivity.EXTRA_PATTERN, pattern);
				startActivityForResult(intent, 2);
			} else {
				Intent myIntent = new Intent(this, LoginActivity.class);
				startActivity(myIntent);
			}
		}
		// Finishing in every branch keeps the splash off the back stack, so pressing Back on the
		// next screen does not return here.
		finish();
	}
}
