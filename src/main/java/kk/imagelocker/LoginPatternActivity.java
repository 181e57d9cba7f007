/*
 * Adds to LockPatternActivity the theme, a native ad that replaces the logo once one loads, the
 * options menu and an optional fingerprint unlock, and overrides its patternSuccess and
 * patternFailed hooks. Attempt state from AttemptLimiter is loaded in onCreate, saved in onPause
 * and when attempts run out, and reset on success. Fingerprint unlock needs "finger_lock" and API
 * 23 or above: onCreate builds a FingerprintHelper and a keystore-backed cipher, onResume starts
 * listening, onPause stops it, and a match goes through patternSuccess. When storage permissions
 * are missing at unlock, onRequestPermissionsResult completes the unlock once they are granted.
 */
package kk.imagelocker;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.ads.AdManager;
import app.common.AppActions;
import app.locker.data.CameraCapture;
import app.locker.data.ImageLoadKt;
import app.locker.data.ThemeChangeState;
import app.storage.FileUtils;
import app.storage.StorageRoots;
import app.theme.ThemeHelper;
import app.util.ViewAnimator;

import com.inno.videolocker.R;
import com.kk.android.lockpattern.LockPatternActivity;
import com.orhanobut.logger.Logger;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

import kk.lock.AttemptLimiter;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import kk.settings.FingerprintHelper;
import kk.settings.ThemeSettingsActivity;

/**
 * Pattern unlock screen. A correct pattern or fingerprint opens ImageListHiddenActivity once
 * storage permissions are held. Wrong patterns are counted by AttemptLimiter and can trigger an
 * intruder selfie; when no attempts remain, the screen hands over to PasswordAttemptActivity.
 */
public class LoginPatternActivity extends LockPatternActivity {

	/**
	 * Shown until the ad callback fades it out.
	 */
	private ImageView logoView;
	private RelativeLayout adContainer;
	private SharedPreferences prefs;
	/**
	 * Replaced in onCreate by the result of load(this); the later null checks guard against load
	 * returning null.
	 */
	private AttemptLimiter intruderManager = new AttemptLimiter();
	/**
	 * Limits the intruder selfie to at most one per instance of this screen.
	 */
	private boolean intruderCaptured = false;
	/**
	 * False only when the "from" extra equals "outside".
	 */
	private boolean internalLaunch;

    //region Fingerprint related
    private FingerprintHelper fingerprintHelper;
    /**
     * Assigned by generateKey and read by createCipher, so generateKey has to run first.
     */
    private KeyStore keyStore;
    /**
     * Stays null when the helper reports no fingerprint support or key setup fails, and is passed
     * to startListening as it is.
     */
    private FingerprintManager.CryptoObject cryptoObject;
    //endregion

    private boolean requestStoragePermissions() {
        // Returns true when a request was started, so the caller must wait for
        // onRequestPermissionsResult; returns false when both are granted or below API 23, where
        // permissions are granted at install.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean needsRead = (ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED);
            boolean needsWrite = (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED);
            Logger.i("needsRead :: " + needsRead + ", " + needsWrite);
            if (!needsRead && !needsWrite) { // All granted
                return false;
            } else { // One or more not granted, request for the same
                // Both permissions are requested together even if only one is missing; the request
                // code is matched in onRequestPermissionsResult.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 2909);
                return true;
            }
        }
        return false;
    }

    //region fingerprint related methods

    private Cipher createCipher() {
        // The AES/CBC/PKCS7 transformation matches the block mode and padding the key was limited
        // to in generateKey. The key requires user authentication, so the cipher only becomes
        // usable once a fingerprint authenticates it. Any of the listed failures returns null.
        try {
            Cipher cipher = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + "/" + KeyProperties.BLOCK_MODE_CBC + "/" + KeyProperties.ENCRYPTION_PADDING_PKCS7);
            SecretKey secretKey = (SecretKey) keyStore.getKey("default_key", null);
            cipher.init(Cipher.ENCRYPT_MODE, secretKey);
            return cipher;
        } catch (NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException | UnrecoverableKeyException | KeyStoreException e) {
            e.printStackTrace();
            return null;
        }
    }

    private void generateKey() {
        try {
            keyStore = KeyStore.getInstance("AndroidKeyStore");
            KeyGenerator keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
            // An AndroidKeyStore instance must be loaded with null before use.
            keyStore.load(null);
            keyGenerator.init(new KeyGenParameterSpec.Builder("default_key", KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                    .setUserAuthenticationRequired(true)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                    .build());
            keyGenerator.generateKey();
        } catch (KeyStoreException | NoSuchAlgorithmException | NoSuchProviderException | InvalidAlgorithmParameterException | CertificateException | IOException e) {
            e.printStackTrace();
        }
    }
    //endregion

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// After the theme screen, launched with request code 0, a pending theme change makes this
		// screen relaunch itself so the new theme applies. The flag is cleared first so the
		// relaunch happens once.
		super.onActivityResult(requestCode, resultCode, data);
		// Reopen the pattern screen when a restart was requested
		if (ThemeChangeState.INSTANCE.isPending()) {
			ThemeChangeState.INSTANCE.setPending(false);
			// The stored pattern is handed to the new instance so it compares input against it.
			char[] pattern = ImageLoadKt.readPattern(this);
			Intent lockPatternIntent = new Intent(ACTION_COMPARE_PATTERN, null, this, LoginPatternActivity.class);
			lockPatternIntent.putExtra(EXTRA_PATTERN, pattern);
			startActivityForResult(lockPatternIntent, 2);
			finish();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		prefs = getSharedPreferences("kk", Activity.MODE_PRIVATE);
		// The theme has to be applied before super.onCreate inflates the layout, and prefs must be
		// read before it.
		ThemeHelper.INSTANCE.applyTheme(this);
		super.onCreate(savedInstanceState);
        setStealthMode(prefs.getBoolean("make_pattern_visible", true));
		logoView = (ImageView) findViewById(R.id.appIconInvis);
		final ImageView logoViewTop = (ImageView) findViewById(R.id.imgLogo_topbar);
		logoViewTop.setVisibility(View.GONE);
		adContainer = (RelativeLayout) findViewById(R.id.adContainer);
		LinearLayout topLayout = (LinearLayout) findViewById(R.id.mainContent);
		ImageView backgroundImg = (ImageView) findViewById(R.id.background_img);
		View imageOverlay = findViewById(R.id.imageview_overlay);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(true);
		getSupportActionBar().setDisplayUseLogoEnabled(false);
		setTitle("");
		getSupportActionBar().setHomeAsUpIndicator(R.drawable.innorriors);
		topLayout.setBackgroundResource(ThemeHelper.INSTANCE.getThemeColorRes(this));
		logoView.setImageResource(R.drawable.ic_lock_logo);

		// With no attempts allowed, the password-attempt screen takes over; the setup below still
		// runs after finish().
		intruderManager = intruderManager.load(this);
		if (intruderManager != null && !intruderManager.isAttemptAllowed()) {
			startActivity(new Intent(this, PasswordAttemptActivity.class));
			finish();
		}

		// When launched with from = "outside", internalLaunch is false.
		if (getIntent().hasExtra("from") && getIntent().getStringExtra("from").equals("outside")) {
			internalLaunch = false;
		} else {
			internalLaunch = true;
		}
		backgroundImg.setVisibility(View.GONE);
		imageOverlay.setVisibility(View.GONE);

		// The ad width is the screen width divided by 1.3 and truncated, so 1080 px gives 830.
		int pixels = getResources().getDisplayMetrics().widthPixels;
		pixels = (int) (pixels / 1.3f);
		// The callback fades the logo out over 100 ms, then hides it and fades the ad container
		// in.
		AdManager.INSTANCE.loadNativeAd(LoginPatternActivity.this, adContainer, pixels,
				new Function1<View, Unit>() {

					@Override
					public Unit invoke(View view) {
						ViewAnimator.INSTANCE.fadeOut(logoView, 100, new Function0<Unit>() {

							@Override
							public Unit invoke() {
								logoView.setVisibility(View.GONE);
								adContainer.setVisibility(View.VISIBLE);
								ViewAnimator.INSTANCE.fadeIn(adContainer, 100);
								return Unit.INSTANCE;
							}
						});
						return Unit.INSTANCE;
					}
				});

        // The same two conditions guard onResume and onPause, so fingerprintHelper is set wherever
        // they use it.
        if (prefs.getBoolean("finger_lock", false) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            fingerprintHelper = new FingerprintHelper(getSystemService(FingerprintManager.class), new FingerprintHelper.FingerprintCallback() {
                @Override
                public void onAuthenticated() {
                    patternSuccess();
                }

                @Override
                public void onError(String error) {
                    Logger.i("error :: " + error);
                }
            });
            if (fingerprintHelper.isAvailable()) {
                try {
                    // generateKey runs before createCipher because createCipher reads the keystore
                    // it opens; any failure leaves cryptoObject null.
                    generateKey();
                    Cipher cipher = createCipher();
                    cryptoObject = new FingerprintManager.CryptoObject(cipher);
                } catch (Exception ignored) {

                }
            }
        }

		Logger.i("opening pattern lock successful");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.login_activity_menu, menu);
		MenuItem switchLockItem = menu.findItem(R.id.action_pattern_lock);
		MenuItem forget = menu.findItem(R.id.action_forget_bin);
		// The pattern-lock item is reused as a switch to the PIN login screen, with the
		// number_lock title and the switch-pin icon.
		switchLockItem.setIcon(R.drawable.ic_action_switch_pin);
		switchLockItem.setTitle(R.string.number_lock);
		forget.setTitle("Forgot pattern?");
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every branch, including unknown items, ends by returning true, so the item counts as
		// handled.
		switch (item.getItemId()) {
			case R.id.action_pattern_lock: {
				goToLogin();
				break;
			}
			case android.R.id.home: {
				finish();
				break;
			}
			case R.id.action_forget_bin: {
				showForgotPatternDialog();
				break;
			}
			case R.id.action_share: {
				AppActions.INSTANCE.shareText(this, getString(R.string.share_app_msg));
				break;
			}
			case R.id.action_theme: {
				Intent intent = new Intent(this, ThemeSettingsActivity.class);
				// The result arrives in onActivityResult, where a pending theme change triggers
				// the relaunch.
				startActivityForResult(intent, 0);
				break;
			}
			case R.id.action_about: {
				startActivity(new Intent(this, InfoActivity.class));
				break;
			}
			default:
				break;
		};
		return true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Saved on every pause so the attempt count is kept when the screen is left.
		if (intruderManager != null) {
			intruderManager.save(this);
		}

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && prefs.getBoolean("finger_lock", false)) {
            fingerprintHelper.stopListening();
        }
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 2909: {
                // Only the first result decides; it belongs to WRITE_EXTERNAL_STORAGE, the first
                // permission requested.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Logger.i("Permission Granted");
                    // Repeats the success steps of patternSuccess now that access is granted.
                    StorageRoots.INSTANCE.checkSdcardReadable(LoginPatternActivity.this);
                    startActivity(new Intent(this, ImageListHiddenActivity.class));
                    finish();
                } else {
                    Logger.i("Permission Denied");
                    Toast.makeText(this, R.string.without_this_permission_app_will_never_work, Toast.LENGTH_SHORT).show();
                }
                break;
            }
        }
	}

	@Override
	protected void onResume() {
		super.onResume();
        // Listening resumes on every resume; cryptoObject may be null here.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && prefs.getBoolean("finger_lock", false))
            fingerprintHelper.startListening(cryptoObject);
	}

	@Override
	public boolean patternSuccess() {
		// Reset before the permission check, so a correct pattern clears failures even if a
		// permission prompt follows.
		intruderManager.reset();
		// When a request was started, this returns false and the screen stays open until the grant
		// callback finishes the unlock.
		if (!requestStoragePermissions()) {
            StorageRoots.INSTANCE.checkSdcardReadable(this);
            startActivity(new Intent(this, ImageListHiddenActivity.class));
            finish();
            return true;
        }
		return false;
	}

	@Override
	public void patternFailed(int error) {
		// Incremented before updateAttemptState, which returns false once attempts are exhausted;
		// the state is then saved at once and the password screen opened.
		intruderManager.incrementAttempts();
		if (intruderManager != null && !intruderManager.updateAttemptState()) {
			intruderManager.save(this);
			startActivity(new Intent(this, PasswordAttemptActivity.class));
			finish();
		}
		// Runs even after finish() above, so the selfie check below can still fire.
		intruderManager.logState();
		// A selfie is tried at the NORMAL level once the count exceeds "intruder_noof_times" + 1.
		// A setting of 2 makes the threshold 3, so the fourth failure triggers it; the default 0
		// triggers on the second.
		if (intruderManager.getLevel() == AttemptLimiter.AttemptLevel.NORMAL
				&& intruderManager.getNumberOfAttempts() > prefs.getInt("intruder_noof_times", 0) + 1) {
			if (!intruderCaptured) {
				if (captureIntruderSelfie()) {
					// Marked and counted only when a capture was started; the "new_intruder_count"
					// counter holds the number of captures not yet seen.
					intruderCaptured = true;
					prefs.edit().putInt("new_intruder_count", prefs.getInt("new_intruder_count", 0) + 1).apply();
				}
			}
		}
	}

	/**
	 * Returns false without capturing when "intruder_selfie" is off (it defaults to on) or the
	 * camera permission is missing.
	 */
	private boolean captureIntruderSelfie() {
		boolean captured = false;
		if (prefs.getBoolean("intruder_selfie", true) && ImageLoadKt.hasCameraPermission(this)) {
			// The photo goes to the intruder subfolder of the hidden directory in the storage
			// path, named with the current millis. captured is set once takePicture is called, not
			// when the photo is saved.
			new CameraCapture(this, FileUtils.INSTANCE.getStoragePath(this) + "/.innovideolocker/intruder/intruder" + System.currentTimeMillis() + ".jpg").takePicture();
			captured = true;
		}
		return captured;
	}

	private void goToLogin() {
		Intent loginIntent = new Intent(this, LoginActivity.class);
		loginIntent.putExtra("fromPatternLock", true);
		startActivity(loginIntent);
		// The slide animation applies to this switch, and finish removes the pattern screen from
		// the back stack.
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
		finish();
	}

	private void showForgotPatternDialog() {
		android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.Info));
		// The dialog's only action is a path to the PIN login screen.
		builder.setMessage(getString(R.string.forgot_pattern_msg));
		builder.setPositiveButton(getString(R.string.Ok), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				goToLogin();
			}
		});
		builder.create();
		builder.show();
	}

	@Override
	public void backPressed() {
		// Back closes this screen.
		finish();
	}

}
