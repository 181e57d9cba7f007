/*
 * Shows the app's PIN screen, which either creates a PIN, entered twice, or checks a typed PIN
 * against the one stored in the logininfo table, then moves on to the recovery-email setup or the
 * hidden-file list. The keypad is built in code as a 4x3 grid of Buttons; each button's tag, 1 to
 * 12, picks both its drawable and what KeypadListener does with it. Each keypress edits
 * enteredPin, and updatePasscodeDots then adds or removes dot views to match its length. Wrong
 * PINs are counted by AttemptLimiter, which can lock the user out to PasswordAttemptActivity or
 * trigger an intruder photo. Fingerprint unlock, a camera key that records a video into the locked
 * files, and storage-permission requests (whose result finishes the navigation) hang off the same
 * flow.
 */
package kk.imagelocker;

import android.Manifest;
import android.animation.Animator;
import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.hardware.fingerprint.FingerprintManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import app.ads.AdManager;
import app.common.AppActions;
import app.locker.data.CameraCapture;
import app.locker.data.ImageLoadKt;
import app.locker.data.DatabaseHelper;
import app.locker.data.ThemeChangeState;
import app.storage.FileUtils;
import app.storage.StorageRoots;
import app.storage2.BaseAdActivity;
import app.theme.ThemeHelper;
import app.util.DialogUtil;
import app.util.ViewAnimator;

import com.inno.videolocker.R;
import com.kk.android.lockpattern.LockPatternActivity;
import com.orhanobut.logger.Logger;

import java.io.File;
import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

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

public class LoginActivity extends BaseAdActivity
{
	private RelativeLayout keyContainer;
	private LinearLayout   passcodeDisplay;
	private TextView displayText;
	private TextView afterCreateText;
	private ImageView logoImage;

	/**
	 * Tag handed to the next key built; layoutKeypad resets it to 1 so the twelve keys get tags 1
	 * to 12, and addKeyButton reads buttonDrawables at index tag-1.
	 */
	private int nextButtonTag=0;
	/**
	 * Drawables in the row-major key order, tags 1 to 12; onCreate overwrites index 9 (tag 10)
	 * with a camera or quit image and index 11 (tag 12) with backspace before the keypad is built,
	 * so tag 11 stays the zero key.
	 */
	private final int[] buttonDrawables
			= {R.drawable.one_button,
			   R.drawable.two_button,
			   R.drawable.three_button,
			   R.drawable.four_button,
			   R.drawable.five_button,
			   R.drawable.six_button,
			   R.drawable.seven_button,
			   R.drawable.eight_button,
			   R.drawable.nine_button,
			   R.drawable.backspace_button,
					R.drawable.zero_button,
					R.drawable.ok_button };

	/**
	 * Pixel sizes set by layoutKeypad and read when the keys are placed.
	 */
	private int keySpacing, keyWidth, keyHeight;
	/**
	 * Filled by hasSavedPassword from the first column of the first logininfo row; its length also
	 * decides when a typed PIN is checked automatically.
	 */
	private String savedPassword;
	/**
	 * Digits typed so far; the keypad never lets it grow past 8 characters.
	 */
	private String enteredPin;
	/**
	 * In create mode, holds the first of the two entries; while it is empty the next entry is
	 * taken as the first.
	 */
	private String firstEntry;
	private boolean passwordSet;
	private SharedPreferences preferences;
	private DatabaseHelper dbHelper;
	/**
	 * Distinct filepath values already in lockedfiles, used so the "Camera" parent row is inserted
	 * only once.
	 */
	private ArrayList<String> lockedFilePaths;
	private RelativeLayout adContainer;
	/**
	 * False only when the launching intent carries "from" equal to "outside"; decides whether tag
	 * 10 records video or quits.
	 */
	private boolean internalLaunch;
	private AttemptLimiter attemptMonitor;
	private Handler handler;

	private FingerprintHelper fingerprintHelper;
	private KeyStore keyStore;
	private FingerprintManager.CryptoObject cryptoObject;
	/**
	 * Keeps intruder photos to at most one per instance of this screen.
	 */
	private boolean intruderRecorded = false;
	/**
	 * Timestamp name set by captureVideo and read back in onActivityResult when the camera
	 * returns.
	 */
	private static String videoFileName;

	/**
	 * Defaults so the fields are never null before onCreate; onCreate replaces the limiter with
	 * the one loaded from storage.
	 */
	public LoginActivity()
	{
		attemptMonitor = new AttemptLimiter();
		handler = new Handler();
	}

	/**
	 * Returns true when logininfo has any row and, as a side effect, loads that row's first column
	 * into savedPassword. Any exception is logged and yields false, so the screen falls into
	 * PIN-creation mode.
	 */
	private boolean hasSavedPassword()
	{
		boolean isSaved = false;
		SQLiteDatabase db = dbHelper.openHelper.getReadableDatabase();
		try
		{
			Cursor c = db.rawQuery("select * from logininfo", null);
			if(c.getCount() > 0)
			{
				c.moveToFirst();
				savedPassword = c.getString(0);
				isSaved       = true;
			}
			c.close();
			db.close();
		}
		catch(Exception e)
		{
			Log.i("Error", e.toString());
		}
		return isSaved;
	}

	/**
	 * Makes an empty file named by the current millis in the hidden storage folder, wraps it in a
	 * FileProvider Uri whose authority is the package name, and asks a camera app to record into
	 * it. Request code 1 is matched in onActivityResult; if the file cannot be created, the stack
	 * trace is printed and no camera is started.
	 */
	private void captureVideo(){
		videoFileName = "" + System.currentTimeMillis();
		//VIDEO NAME//

		File file = new File(FileUtils.INSTANCE.getStoragePath(this) + "/.innovideolocker/" + videoFileName);
		try
		{
			// Creates the hidden folder on first use; the return value is not checked.
			file.getParentFile().mkdirs();
			file.createNewFile();
			Uri fileUri = FileProvider.getUriForFile(this, getPackageName(), file);
			Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
			startActivityForResult(intent, 1);
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Keeps one dot per typed digit by comparing the PIN length with the child count and adding or
	 * removing a single dot, since each keypress changes the length by at most one; e.g. length 3
	 * with 2 dots adds one. An empty PIN clears every dot, and when isWrong is set it first waits
	 * 200 ms, shakes the dots, clears them, then after another 200 ms shows the wrong-password
	 * text and, if lockedOut, goes to PasswordAttemptActivity.
	 */
	private void updatePasscodeDots(final boolean isWrong, final boolean lockedOut)
	{
		// Hidden on every call so a previous wrong-password message vanishes at the next keypress.
		afterCreateText.setVisibility(View.GONE);
		if(0 == enteredPin.length())
		{
			if(isWrong)
			{
				handler.postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						final Animation animation = AnimationUtils.loadAnimation(LoginActivity.this, R.anim.shaking);
						animation.setAnimationListener(new Animation.AnimationListener()
						{
							@Override
							public void onAnimationStart(Animation animation)
							{

							}

							@Override
							public void onAnimationEnd(Animation animation)
							{
								// Dots are removed only after the shake ends so the user sees the
								// shake on the digits just entered.
								passcodeDisplay.removeAllViews();
								handler.postDelayed(new Runnable()
								{
									@Override
									public void run()
									{
										afterCreateText.setText(getString(R.string.wrong_password));
										afterCreateText.setVisibility(View.VISIBLE);
										// The lockout screen opens only after the shake and
										// message, so the feedback is shown before this activity
										// finishes.
										if(lockedOut)
										{

											Intent intent = new Intent(LoginActivity.this, PasswordAttemptActivity.class);
											startActivity(intent);
											finish();
										}
									}
								}, 200);
							}

							@Override
							public void onAnimationRepeat(Animation animation)
							{

							}
						});
						passcodeDisplay.startAnimation(animation);
					}
				}, 200);
			}
			else
			{
				passcodeDisplay.removeAllViews();
			}
		}
		else if(enteredPin.length() > passcodeDisplay.getChildCount())
		{
			// One new dot for the digit just appended.
			ImageView dot = new ImageView(this);
			dot.setImageResource(R.drawable.dot);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			dot.setLayoutParams(params);
			passcodeDisplay.addView(dot);
		}
		else if(enteredPin.length() < passcodeDisplay.getChildCount())
		{
			// Drops the last dot after a backspace.
			passcodeDisplay.removeViewAt(passcodeDisplay.getChildCount() - 1);
		}
	}

	/**
	 * Without a stored recovery_mail (missing or empty) only an info dialog is shown; otherwise
	 * PasswordRecoverySendActivity is opened with savedPassword passed under the "password" extra.
	 */
	private void showForgotPasswordDialog()
	{
		String savedEmail = preferences.getString("recovery_mail", "");
		if(TextUtils.isEmpty(savedEmail))
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
			builder.setTitle(getString(R.string.Info));
			builder.setMessage(getString(R.string.sorry_you_are_not_register_mailid));
			builder.setPositiveButton(getString(R.string.Ok), null);
			builder.create();
			builder.show();
		}
		else
		{
			Intent intent = new Intent(LoginActivity.this, PasswordRecoverySendActivity.class);
			intent.putExtra("password", savedPassword);
			startActivity(intent);
		}
	}

	/**
	 * Takes a photo only when the intruder_selfie preference (default true) is on and camera
	 * permission is held, saving a millis-named jpg under the intruder subfolder. The return value
	 * only says takePicture was called, not that a file was written.
	 */
	private boolean takeIntruderPhoto()
	{
		boolean photoTaken = false;
		boolean shouldCaptureIntruderPref = preferences.getBoolean("intruder_selfie", true);
		if(shouldCaptureIntruderPref && ImageLoadKt.hasCameraPermission(this))
		{
			new CameraCapture(this, FileUtils.INSTANCE.getStoragePath(this) + "/.innovideolocker/intruder/intruder" + System.currentTimeMillis() + ".jpg").takePicture();
			photoTaken = true;
		}
		return photoTaken;
	}

	/**
	 * Shared by a correct PIN and the fingerprint callback. Attempts are reset first; if a
	 * storage-permission request is sent, navigation stops here and case 2909 of
	 * onRequestPermissionsResult picks the next screen. Otherwise the key recovery_mail merely
	 * being present sends the user to the hidden list, and its absence to RecoveryEmailActivity.
	 */
	private void proceedAfterUnlock()
	{
		attemptMonitor.reset();
		boolean permissionRequested = requestStoragePermissions();
		if(false == permissionRequested)
		{
			StorageRoots.INSTANCE.checkSdcardReadable(this);
			Intent intent = null;
			if(!preferences.contains("recovery_mail"))
			{
				intent = new Intent(LoginActivity.this, RecoveryEmailActivity.class);
			}
			else
			{
				intent = new Intent(LoginActivity.this, ImageListHiddenActivity.class);
			}
			startActivity(intent);
			finish();
		}
	}

	/**
	 * In check mode, compares the PIN with savedPassword; on a mismatch it clears the PIN, counts
	 * the attempt and plays the shake, with a lockout when updateAttemptState returns false. In
	 * create mode, the first call stores the entry and asks for it again, and the second call
	 * saves it if both match or starts over if not.
	 */
	private void verifyPassword()
	{
		if(passwordSet)
		{
			boolean isMatching = savedPassword.equals(enteredPin);

			if(isMatching)
			{
				proceedAfterUnlock(); //this will proceed to next page
			}
			else
			{
				// Cleared before updatePasscodeDots so its empty-PIN branch runs and plays the
				// wrong-PIN shake.
				enteredPin = "";
				attemptMonitor.incrementAttempts();

				if(attemptMonitor != null && attemptMonitor.updateAttemptState() == false)
				{
					// Saved before the lockout screen opens so the lockout survives this activity
					// finishing.
					attemptMonitor.save(this);
					updatePasscodeDots(true, true);
				}
				else
				{
					updatePasscodeDots(true, false);
				}
				attemptMonitor.logState();

				// Photo rule: level NORMAL, not yet recorded here, and attempt count above
				// intruder_noof_times plus one; e.g. with the stored value 0, the photo is taken
				// once the count reaches 2.
				if((attemptMonitor.getLevel() == AttemptLimiter.AttemptLevel.NORMAL) &&
						(attemptMonitor.getNumberOfAttempts() > preferences.getInt("intruder_noof_times", 0) + 1) &&
						!intruderRecorded)
				{
					if(takeIntruderPhoto())
					{
						intruderRecorded = true;
						// The counter of new intruders rises only when a capture was started.
						preferences.edit()
								.putInt("new_intruder_count", preferences.getInt("new_intruder_count", 0) + 1)
								.apply();
					}
				}
			}
		}
		else
		{
			if(TextUtils.isEmpty(firstEntry))
			{
				firstEntry = enteredPin;
				enteredPin = "";
				updatePasscodeDots(false, false);
				displayText.setText(getString(R.string.re_enter_password));
			}
			else
			{
				if(firstEntry.equals(enteredPin))
				{
					DateFormat dateFormat = DateFormat.getDateTimeInstance();
					String strDate = dateFormat.format(new Date());
					// Clearing first keeps one row in logininfo, so hasSavedPassword's first row
					// is always the latest PIN.
					dbHelper.clearTable("logininfo");
					ContentValues cv = new ContentValues();
					cv.put("password", enteredPin);
					cv.put("datetxt", strDate);
					dbHelper.insert(cv, "logininfo");
					Toast.makeText(LoginActivity.this, getString(R.string.password_saved), Toast.LENGTH_LONG)
							.show();
					// If a request is sent, nothing navigates here; the 2909 result later opens
					// RecoveryEmailActivity or the hidden list depending on recovery_mail.
					boolean permissionRequested = requestStoragePermissions();
					if(false == permissionRequested)
					{
						StorageRoots.INSTANCE.checkSdcardReadable(this);
						Intent intent = new Intent(LoginActivity.this, RecoveryEmailActivity.class);
						startActivity(intent);
						finish();
					}
				}
				else
				{
					Toast.makeText(LoginActivity.this, getString(R.string.incorrect), Toast.LENGTH_LONG)
							.show();
					firstEntry = "";
					enteredPin = "";
					updatePasscodeDots(false, false);
					displayText.setText(getString(R.string.create_password_4_8));
				}
			}
		}
	}

	/**
	 * Reads the key's tag as an int. Tags 1-9 append that digit, 11 appends "0", 12 deletes the
	 * last digit, 10 records video or quits. Digit keys at 8 characters only flash the dots and
	 * return before any update.
	 */
	class KeypadListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			String strTag = v.getTag().toString();
			int i         = Integer.parseInt(strTag);
			switch(i)
			{
				case 1:
				case 2:
				case 3:
				case 4:
				case 5:
				case 6:
				case 7:
				case 8:
				case 9:
				{
					if(enteredPin.length() >= 8)
					{
						Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), android.R.anim.fade_in);
						passcodeDisplay.startAnimation(animation);
						return;
					}
					// String concatenation appends the int as its decimal digit, e.g. tag 7 turns
					// "12" into "127".
					enteredPin += i;
				}
				break;
				case 10:
				{
					// The camera key works only in check mode when launched from inside the app;
					// elsewhere tag 10 closes the screen. If permission must be asked for, capture
					// starts later from case 2908 of onRequestPermissionsResult.
					if(passwordSet && internalLaunch)
					{
						boolean permissionRequested = requestCameraPermissions();
						if(false == permissionRequested)
						{
							captureVideo();
						}
					}
					else
					{
						finish();
					}
				}
				break;
				case 12:
				{
					if(passwordSet)
					{
						// An empty PIN is left as it is.
						if(enteredPin.length() > 0)
							enteredPin = enteredPin.substring(0, enteredPin.length() - 1);
					}
					else
					{
						if(enteredPin.length() > 0)
							enteredPin = enteredPin.substring(0, enteredPin.length() - 1);
					}
				}
				break;
				case 11:
				{
					if(enteredPin.length() >= 8)
					{
						Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), android.R.anim.fade_in);
						passcodeDisplay.startAnimation(animation);
						return;
					}
					enteredPin = enteredPin + "0";
				}
				break;
			}
			// Every accepted key, including backspace, refreshes the dots before any check.
			updatePasscodeDots(false, false);
			if(passwordSet)
			{
				// Check mode has no OK key: the PIN is verified as soon as its length equals the
				// saved one, e.g. the fourth digit when the saved PIN is "1234".
				boolean canVerify = savedPassword.length() == enteredPin.length();
				if(canVerify)
					verifyPassword();
			}
		}
	}

	/**
	 * Handler for the create-mode Next button. With 3 digits or fewer the entry is discarded and
	 * the create prompt restored; with 4 to 8 it goes to verifyPassword. The over-8 branch only
	 * flashes the dots, since the keypad caps entry at 8.
	 */
	public void onNextPressed()
	{

		if(enteredPin.length() <= 3)
		{
			enteredPin = "";
			updatePasscodeDots(false, false);
			if(!passwordSet)
				displayText.setText(getString(R.string.create_password_4_8));
			return;
		}
		else
		{
			if(enteredPin.length() > 8)
			{
				Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), android.R.anim.fade_in);
				passcodeDisplay.startAnimation(animation);
				return;
			}
			verifyPassword();
		}
	}

	/**
	 * Request 1 with RESULT_OK means the camera wrote the video. Every other result, including a
	 * cancelled recording or the theme screen's request 0, reaches the theme check, and a pending
	 * theme change restarts this screen so the new theme is applied in onCreate.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		if(requestCode == 1 && resultCode == RESULT_OK){

				/*
				* File path insert in database:
				* the parent path "Camera" is inserted first
				* if it doesn't exist yet
				* */
				if(!lockedFilePaths.contains("Camera")){
					// Parent row for the "Camera" folder, added at most once thanks to
					// lockedFilePaths.
					ContentValues cv = new ContentValues();
					cv.put("fileid", "" + System.currentTimeMillis());
					cv.put("filepath", "Camera");
					cv.put("filename", "");
					cv.put("thumbnailpath", "");
					dbHelper.insert(cv, "lockedfiles");
					lockedFilePaths.add("Camera");
				}
				//saving video to database
				ContentValues cv = new ContentValues();
				// Same timestamp as the file on disk; the stored filename adds ".mp4" while the
				// file itself has no extension.
				cv.put("fileid", videoFileName);
				cv.put("filepath", "Camera");
				cv.put("filename", videoFileName+".mp4");
				cv.put("thumbnailpath", "");
				// Size is read from the file the camera app just filled, then formatted for
				// display.
				cv.put("filesize", DialogUtil.INSTANCE.formatSize(this, new File(FileUtils.INSTANCE.getStoragePath(this) + "/.innovideolocker/" + videoFileName).length()));
				dbHelper.insert(cv, "lockedfiles");
				Toast.makeText(this, R.string.successfully_saved, Toast.LENGTH_SHORT).show();
		}
		else if(ThemeChangeState.INSTANCE.isPending())
		{
			ThemeChangeState.INSTANCE.setPending(false);
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			finish();
		}
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		// Width and column count can change, so the keys are resized and rebuilt.
		layoutKeypad();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Preferences and theme are set before setContentView so the layout is inflated with the
		// theme.
		preferences = DialogUtil.INSTANCE.getPreferences(this);
		ThemeHelper.INSTANCE.applyTheme(this);
		Logger.i("LoginActivity onCreate");

		setContentView(R.layout.login_activity);
		//Initiating the custom toolbar
		Toolbar toolbar = (Toolbar)findViewById(R.id.my_awesome_toolbar);
		setSupportActionBar(toolbar);
		//Now initiating the action bar.
		setActionBarIconGone(getSupportActionBar());
		//Setting the title of action bar as blank
		setTitle("");
		getSupportActionBar().setHomeAsUpIndicator(R.drawable.innorriors);

		keyContainer = (RelativeLayout)findViewById(R.id.keyContainer);
		passcodeDisplay = (LinearLayout)findViewById(R.id.passcode_display);
		displayText = (TextView)findViewById(R.id.txtDisplay);
		afterCreateText = (TextView)findViewById(R.id.txtDisplayAfterCreatePin);
		afterCreateText.setVisibility(View.GONE);

		TextView btnNext = (TextView)findViewById(R.id.bottom_next_button);
		ImageView imgLogoTopbar = (ImageView)findViewById(R.id.imgLogo_topbar);
		imgLogoTopbar.setVisibility(View.GONE);
		logoImage = (ImageView)findViewById(R.id.imgLogo);
		adContainer = (RelativeLayout)findViewById(R.id.adContainer);
		ImageView imgBackground = (ImageView)findViewById(R.id.background_img);
		View overlay = findViewById(R.id.imageview_overlay);

		lockedFilePaths = new ArrayList<>();
		// The helper must exist before loadLockedFiles and hasSavedPassword below open the
		// database.
		dbHelper = new DatabaseHelper(this);
		loadLockedFiles();

		// Replaces the default limiter with the persisted one; the result may be null, which is
		// checked next.
		attemptMonitor = attemptMonitor.load(this);
		if(attemptMonitor != null)
		{
			boolean canAttemptLogin = attemptMonitor.isAttemptAllowed();
			// Locked out: the attempt screen opens and this one finishes, though the rest of
			// onCreate still runs.
			if(!canAttemptLogin)
			{
				Intent intent = new Intent(this, PasswordAttemptActivity.class);
				startActivity(intent);
				finish();
			}
		}
		if(getIntent().hasExtra("from"))
		{
			String launchedFrom = getIntent().getStringExtra("from");
			if(launchedFrom.equals("outside"))
			{
				internalLaunch = false;
			}
			else
			{
				internalLaunch = true;
			}
		}
		else
		{
			internalLaunch = true;
		}
		imgBackground.setVisibility(View.GONE);
		overlay.setVisibility(View.GONE);
		// Switches the UI between check mode and create mode.
		if(hasSavedPassword())
		{
			passwordSet = true;
			btnNext.setVisibility(View.GONE);
			toolbar.setVisibility(View.VISIBLE);
			displayText.setVisibility(View.GONE);
			if(internalLaunch)
			{
				// Index 9 is the tag-10 key: a camera icon for internal launches, a quit icon
				// otherwise.
				buttonDrawables[9] = R.drawable.login_camera_button;
			}
			else
				buttonDrawables[9] = R.drawable.login_quit_button;
			// Index 11 is the tag-12 key; backspace replaces the OK image, since check mode
			// verifies by length and create mode uses the Next button.
			buttonDrawables[11] = R.drawable.backspace_button;
		}
		else
		{
			passwordSet = false;
			toolbar.setVisibility(View.GONE);
			displayText.setVisibility(View.VISIBLE);
			displayText.setText(getString(R.string.create_password_4_8));
			buttonDrawables[9] = R.drawable.login_quit_button;
			buttonDrawables[11] = R.drawable.backspace_button;
			btnNext.setVisibility(View.VISIBLE);
			btnNext.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					onNextPressed();
				}
			});
		}

		// Must be non-null before any key press or dot update reads its length.
		enteredPin = "";
		layoutKeypad();
		if(passwordSet)
		{
			Resources r = getResources();
			DisplayMetrics dm = r.getDisplayMetrics();
			// Ad width is the screen width divided by 1.3, e.g. 1080 px gives (int)830.77 = 830
			// px.
			final int adSize = (int)(dm.widthPixels / 1.3f);
			AdManager.INSTANCE.loadNativeAd(this, adContainer, adSize, new Function1<View, Unit>()
			{
				@Override
				public Unit invoke(View view)
				{
					// Once the native ad view is delivered, the logo fades out over 100 ms, and
					// only then is the ad container shown and faded in.
					ViewAnimator.INSTANCE.fadeOut(logoImage, 100, new Function0<Unit>()
					{
						@Override
						public Unit invoke()
						{
							logoImage.setVisibility(View.GONE);
							adContainer.setVisibility(View.VISIBLE);
							ViewAnimator.INSTANCE.fadeIn(adContainer, 100);
							return Unit.INSTANCE;
						}
					});
					return Unit.INSTANCE;
				}
			});
		}

		final boolean fingerLockPref = preferences.getBoolean("finger_lock", false);
		// Fingerprint login needs the finger_lock preference and API 23, where FingerprintManager
		// exists.
		if(fingerLockPref && Build.VERSION.SDK_INT >= 23)
		{
			FingerprintManager fm
					= getSystemService(FingerprintManager.class);
			fingerprintHelper = new FingerprintHelper(fm, new FingerprintHelper.FingerprintCallback()
			{
				@Override
				public void onAuthenticated()
				{
					// A recognised fingerprint unlocks exactly like a correct PIN.
					proceedAfterUnlock();
				}

				@Override
				public void onError(String error)
				{
					Logger.i("error :: " + error);
				}
			});
			boolean enrolled = fingerprintHelper.isAvailable();
			if(enrolled)
			{
				try
				{
					// The key must be generated before getEncryptCipher reads it; any failure is
					// ignored and leaves cryptoObject null.
					createEncryptionKey();
					Cipher cipher = getEncryptCipher();
					cryptoObject = new FingerprintManager.CryptoObject(cipher);
				}
				catch(Exception e){}
			}
		}


		//Animation on LinearLayout
		try
		{
			// The null target is replaced by each dot view when the LayoutTransition runs the
			// animator on it.
			Animator disappearAnimator = ObjectAnimator.ofPropertyValuesHolder((Object) null,
					PropertyValuesHolder.ofFloat("scaleX", 1, 0),
					PropertyValuesHolder.ofFloat("scaleY", 1, 0));
			disappearAnimator.setDuration(200);

			Animator appearAnimator = ObjectAnimator.ofPropertyValuesHolder((Object) null,
					PropertyValuesHolder.ofFloat("scaleX", 0, 1),
					PropertyValuesHolder.ofFloat("scaleY", 0, 1));
			appearAnimator.setDuration(200);

			LayoutTransition layoutTransition = new LayoutTransition();
			layoutTransition.setAnimator(LayoutTransition.APPEARING, appearAnimator);
			layoutTransition.setAnimator(LayoutTransition.DISAPPEARING, disappearAnimator);
			layoutTransition.setDuration(200);
			layoutTransition.setStartDelay(LayoutTransition.APPEARING, 0);
			layoutTransition.setStartDelay(LayoutTransition.CHANGE_APPEARING, 0);
			layoutTransition.setStartDelay(LayoutTransition.CHANGE_DISAPPEARING, 0);
			// Added dots grow from scale 0 to 1 and removed dots shrink to 0, each over 200 ms,
			// without start delays.
			passcodeDisplay.setLayoutTransition(layoutTransition);
		}
		catch(Exception e)
		{

		}

	}

	//Initiating the ActionBar Menu layout
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.login_activity_menu, menu);
		// The switch-to-pattern item is shown only when the intent carries "fromPatternLock".
		MenuItem itemSwitchPattern = menu.findItem(R.id.action_pattern_lock);
		itemSwitchPattern.setIcon(R.drawable.ic_action_switch_pattern);
		if(getIntent().hasExtra("fromPatternLock"))
		{
			itemSwitchPattern.setVisible(true);
		}
		else
		{
			itemSwitchPattern.setVisible(false);
		}

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Handle presses on the action bar items
		switch(item.getItemId())
		{
			case R.id.action_pattern_lock:
			{
				// Opens the pattern screen and closes this one.
				switchLockMechanisms();

				return true;
			}

			case R.id.action_forget_bin:
			{
				//Shows an alert if no recovery mail is registered, otherwise opens the recovery page
				showForgotPasswordDialog();

				return true;
			}
			case R.id.action_share:
			{
				AppActions.INSTANCE.shareText(this, getString(R.string.share_app_msg));
				return true;
			}
			case R.id.action_theme:
			{
				// Request 0; on return, onActivityResult restarts this screen if ThemeChangeState
				// is still pending.
				Intent intent = new Intent(this, ThemeSettingsActivity.class);
				startActivityForResult(intent, 0);
				return true;
			}
			case android.R.id.home:
			{
				finish();
				return true;
			}
			case R.id.action_about:
			{
				Intent intent = new Intent(this, InfoActivity.class);
				startActivity(intent);
				// Falls through to the final return, so every branch reports the item as handled.
				break;
			}
		}
		return true;
	}

	private void switchLockMechanisms()
	{
		// The saved pattern is passed in so LoginPatternActivity can compare the drawn one against
		// it.
		char[] pattern = ImageLoadKt.readPattern(this);
		Intent intent = new Intent(LockPatternActivity.ACTION_COMPARE_PATTERN, null, this, LoginPatternActivity.class);
		intent.putExtra(LockPatternActivity.EXTRA_PATTERN, pattern);
		startActivityForResult(intent, 2);

		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);

		finish();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// Persists the attempt count so it survives leaving and reopening the screen.
		if(attemptMonitor != null)
			attemptMonitor.save(LoginActivity.this);
		final boolean fingerLockPref = preferences.getBoolean("finger_lock", false);
		if(Build.VERSION.SDK_INT >= 23 && fingerLockPref)
		{
			// Stops the scanner, which onResume restarts under the same preference and API checks.
			fingerprintHelper.stopListening();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
	{
		switch(requestCode)
		{
			// Camera request. Only grantResults[0] is read: WRITE_EXTERNAL_STORAGE for the
			// three-permission request, CAMERA for the single one.
			case 2908:
			{
				// If request is cancelled, the result arrays are empty.
				if(grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED)
				{
					Logger.i("Permission Granted");
					Handler handler = new Handler();

					// Capture starts after a 500 ms delay instead of straight from this callback.
					handler.postDelayed(new Runnable()
					{
						@Override
						public void run()
						{
							captureVideo();

						}
					}, 500);
				}
				else
				{
					Logger.i("Permission Denied");
					Toast.makeText(LoginActivity.this, "Permission required to use camera", Toast.LENGTH_SHORT).show();
				}
				return;
			}

			// Storage request sent by proceedAfterUnlock or by PIN creation; when granted, it
			// completes the same navigation those methods skipped and finishes below.
			case 2909:
			{
				// If request is cancelled, the result arrays are empty.
				if(grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED)
				{
					Logger.i("Permission Granted");
					StorageRoots.INSTANCE.checkSdcardReadable(LoginActivity.this);
					Intent intent = null;
					if(!preferences.contains("recovery_mail"))
					{
						intent = new Intent(LoginActivity.this, RecoveryEmailActivity.class);
					}
					else
					{
						intent = new Intent(LoginActivity.this, ImageListHiddenActivity.class);
					}
					startActivity(intent);
				}
				else
				{
					Logger.i("Permission Denied");
					Toast.makeText(LoginActivity.this, R.string.without_this_permission_app_will_never_work, Toast.LENGTH_SHORT).show();
					// Denied: the PIN is cleared so the user can retry, and in create mode the
					// screen closes.
					enteredPin = "";
					updatePasscodeDots(false, false);
					if(passwordSet){
					}
					else
					{
						finish();
					}
					return;
				}

				finish();
				break;
			}
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		final boolean fingerLockPref = preferences.getBoolean("finger_lock", false);
		if(Build.VERSION.SDK_INT >= 23 && fingerLockPref)
			fingerprintHelper.startListening(cryptoObject);
	}

	//Sizes the keys for the current screen and rebuilds the keypad
	private void layoutKeypad()
	{
		// Key width comes from the screen width and the column count (1, 2 or 3); height keeps the
		// key image's aspect ratio. E.g. a 1080 px phone with count 1 or 2 gets 1080/3.5 = 308 px
		// keys, and with count 3 gets 216 px; a 1600 px tablet with count 1 gets (1600/2)/3.8 =
		// 210 px. Any other count keeps the previous sizes.
		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		int mScreenWidth              = displayMetrics.widthPixels;
		int orientation               = DialogUtil.INSTANCE.getColumnCount(this);
		if(DialogUtil.INSTANCE.isTablet(this))
		{
			switch(orientation)
			{
				case 1:
				{
					keySpacing = 4;

					keyWidth = (int)((float)(mScreenWidth / 2) / 3.8f);
					keyHeight = computeKeySize(keyWidth);
				}
				break;

				case 2:
				{
					keySpacing = 4;
					keyWidth = (int)((float)(mScreenWidth) / 3.5f);
					keyHeight = computeKeySize(keyWidth);
				}
				break;

				case 3:
				{
					keySpacing = 4;
					keyWidth = (int)((float)(mScreenWidth / 2) / 4f);
					keyHeight = computeKeySize(keyWidth);
				}
				break;
			}
		}
		else
		{
			switch(orientation)
			{
				case 1:
				case 2:
				{
					keySpacing = 4;
					keyWidth = (int)((float)(mScreenWidth) / 3.5f);
					keyHeight = computeKeySize(keyWidth);
				}
				break;

				case 3:
				{
					keySpacing = 4;
					keyWidth = (int)((float)(mScreenWidth) / 5f);
					keyHeight = computeKeySize(keyWidth);
				}
				break;
			}
		}

		// Resetting to 1 before rebuilding keeps the tags 1 to 12, matching the drawable indices
		// and KeypadListener's cases.
		nextButtonTag = 1;
		keyContainer.removeAllViews();
		addKeypadButtons();
	}

	/**
	 * Gets camera permission.
	 * @return true if permission request was sent, false if not
	 */
	private boolean requestCameraPermissions() {
		// Before API 23 permissions are granted at install, so nothing is requested.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			boolean needsStorage = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED;
			needsStorage |= ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED;
			boolean needsCameraPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED;
			// Camera and storage missing: all three are requested together under 2908.
			if(needsStorage && needsCameraPermission) {

				setResultPending(false);
				ActivityCompat.requestPermissions(this,
						new String[]{
								Manifest.permission.WRITE_EXTERNAL_STORAGE,
								Manifest.permission.READ_EXTERNAL_STORAGE,
								Manifest.permission.CAMERA},
						2908);
				return  true;
			}
			else if (needsCameraPermission) {

				setResultPending(false);
				ActivityCompat.requestPermissions(this,
						new String[]{Manifest.permission.CAMERA},
						2908);
				return  true;
			}
		}
		return false;
	}

	/**
	 * Gets storage permission.
	 * @return true if permission request was sent, false if not
	 */

	private boolean requestStoragePermissions()
	{
		// Both storage permissions are requested together under 2909 if either is missing; false
		// means navigation can go ahead at once.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		{
			boolean needsReadStorage = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED;
			boolean needsWriteStorage = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED;
			Logger.i("needsRead :: " + needsReadStorage + ", " + needsWriteStorage);
			if(needsReadStorage || needsWriteStorage)
			{
				ActivityCompat.requestPermissions(LoginActivity.this,
						new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
						2909);
				return true;
			}
		}
		return false;
	}

	//Adds the 4x3 grid of keypad buttons
	private void addKeypadButtons()
	{
		// Row-major build: y is the row (0-3), x the column (0-2), so tag 1 is top-left and tags
		// 10, 11 and 12 make up the bottom row. Left edge = keyWidth*x plus one spacing per column
		// up to this one; e.g. width 308 and spacing 4 put column 2 at 616 + 12 = 628 px.
		for(int y=0; y<4; y++)
		{
			// for each row
			for(int x=0; x<3; x++)
			{
				// for each column
				int left = keyWidth * x + (x+1)*keySpacing;
				int top = keyHeight * y + (y+1)*keySpacing;
				String buttonText = y +","+ x;
				addKeyButton(left, top, buttonText);
			}
		}
	}

	private void addKeyButton(int left, int top, String buttonText)
	{

		// The tag is the value KeypadListener parses; placement uses absolute margins inside the
		// RelativeLayout.
		Button newKeyButton = new Button(this);
		newKeyButton.setTag(nextButtonTag);
		newKeyButton.setBackgroundResource(buttonDrawables[nextButtonTag-1]);
		newKeyButton.setOnClickListener(new KeypadListener());
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(keyWidth, keyHeight);
		params.leftMargin = left;
		params.topMargin = top;
		newKeyButton.setLayoutParams(params);
		keyContainer.addView(newKeyButton);
		nextButtonTag++;

		return;
	}

	private Cipher getEncryptCipher()
	{
		try
		{
			// AES/CBC/PKCS7 cipher initialised for encryption with the "default_key" entry; it
			// relies on createEncryptionKey having set keyStore. The listed failures are printed
			// and give null.
			Cipher cipher = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + "/"
					+ KeyProperties.BLOCK_MODE_CBC + "/" +
					KeyProperties.ENCRYPTION_PADDING_PKCS7);
			SecretKey key = (SecretKey)keyStore.getKey("default_key", null);
			cipher.init(Cipher.ENCRYPT_MODE, key);
			return cipher;
		}
		catch(NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException | UnrecoverableKeyException | KeyStoreException e)
		{
			e.printStackTrace();
			return null;
		}
	}

	private void createEncryptionKey()
	{
		try
		{
			// Generates an AES key named "default_key" in the Android keystore for CBC with PKCS7
			// padding. User authentication is required for its use, which is why the cipher goes
			// into the fingerprint CryptoObject.
			keyStore = KeyStore.getInstance("AndroidKeyStore");
			KeyGenerator keyGenerator = KeyGenerator
					.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
			keyStore.load(null);
			keyGenerator.init(new KeyGenParameterSpec.Builder("default_key",
					KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
					.setBlockModes(KeyProperties.BLOCK_MODE_CBC)
					.setUserAuthenticationRequired(true)
					.setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
					.build());
			keyGenerator.generateKey();
		}
		catch(KeyStoreException | NoSuchAlgorithmException |
				NoSuchProviderException | InvalidAlgorithmParameterException
				| CertificateException | IOException e)
		{
			e.printStackTrace();
		}
	}

	private void loadLockedFiles()
	{
		// Rebuilds the list from the distinct filepath values in lockedfiles; an empty table
		// leaves it empty, and errors are only logged.
		lockedFilePaths.clear();
		SQLiteDatabase db = dbHelper.openHelper.getReadableDatabase();
		try
		{
			Cursor c = db.rawQuery("select distinct filepath from lockedfiles", null);
			if(c.getCount() > 0)
			{
				c.moveToFirst();
				do
				{
					lockedFilePaths.add(c.getString(0));
				}
				while(c.moveToNext());
			}
			c.close();
			db.close();
		}
		catch(Exception e)
		{
			e.printStackTrace();
			Log.i("DB Error", e.toString());
		}
	}

	private int computeKeySize(int width)
	{
		// inJustDecodeBounds reads only the image size, no bitmap. Height over width of the "one"
		// key image scales the given width, e.g. a 180x200 image (ratio 200/180 ≈ 1.11) and width
		// 308 give (int)342.2 = 342.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(getResources(), R.drawable.one, options);
		float keyRatio = (float) (options.outHeight) / options.outWidth;
		return (int)(keyRatio * width);
	}
}
