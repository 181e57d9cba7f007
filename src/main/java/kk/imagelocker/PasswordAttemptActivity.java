/*
 * Holds the user on a lockout screen after repeated wrong unlock entries, counts down the time
 * left, and then sends them back to a login screen. onCreate loads the persisted AttemptLimiter
 * state and works out the remaining wait from its previous level and last update time. It then
 * drives a CountDownTimer: each tick updates the timer text, and the finish opens either the
 * pattern login or the password login, chosen by the "locktype" preference. When a recovery mail
 * is registered, a forgot-password path reads the stored password from the logininfo table and
 * passes it to PasswordRecoverySendActivity.
 */
package kk.imagelocker;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.ads.AdManager;
import app.theme.AppFonts;
import app.locker.data.ImageLoadKt;
import app.locker.data.DatabaseHelper;
import app.theme.ThemeHelper;
import app.util.BaseActivity;
import app.util.DialogUtil;
import kk.lock.AttemptLimiter;

import com.inno.videolocker.R;
import com.kk.android.lockpattern.LockPatternActivity;

public class PasswordAttemptActivity extends BaseActivity {
    private SharedPreferences prefs;
    private DatabaseHelper dbHelper;
    private String storedPassword;
    private TextView timerText;
    private CountDownTimer countDownTimer;
    /**
     * Replaced in onCreate by the instance that load returns; this first object only serves as the
     * receiver of that call.
     */
    private AttemptLimiter attemptTracker = new AttemptLimiter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.prefs = DialogUtil.INSTANCE.getPreferences(this);
        ThemeHelper.INSTANCE.applyTheme(this);
        setContentView(R.layout.password_attempt_activity);
        this.timerText = (TextView) findViewById(R.id.text_timer);
        TextView messageTxt = (TextView) findViewById(R.id.text_msg);
        RelativeLayout adContainer = (RelativeLayout) findViewById(R.id.adContainer);
        this.dbHelper = new DatabaseHelper(this);
        this.timerText.setTypeface(AppFonts.INSTANCE.getTypeface());
        messageTxt.setTypeface(AppFonts.INSTANCE.getTypeface());
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        // The ad slot is the screen width divided by 1.1, so a 1080 px wide screen gives 981 px
        // after truncation.
        int adWidth = (int) (displaymetrics.widthPixels / 1.1f);
        AdManager.INSTANCE.loadNativeAd(this, adContainer, adWidth);
        this.attemptTracker = this.attemptTracker.load(this);
        // Remaining lockout time depends on the level whose lock is running
        long mDiff = System.currentTimeMillis() - this.attemptTracker.getLastUpdated();
        // Each level maps to a fixed lock length in ms (20 s, 40 s, 60 s, 120 s), and the elapsed
        // time is subtracted from it. For example, MEDIUM locked 15000 ms ago leaves 40000 - 15000
        // = 25000 ms.
        if (this.attemptTracker.getPreviousLevel() == AttemptLimiter.AttemptLevel.NORMAL) {
            mDiff = 20000 - mDiff;
        } else if (this.attemptTracker.getPreviousLevel() == AttemptLimiter.AttemptLevel.MEDIUM) {
            mDiff = 40000 - mDiff;
        } else if (this.attemptTracker.getPreviousLevel() == AttemptLimiter.AttemptLevel.HIGH) {
            mDiff = 60000 - mDiff;
        } else if (this.attemptTracker.getPreviousLevel() == AttemptLimiter.AttemptLevel.VERY_HIGH) {
            mDiff = 120000 - mDiff;
        }
        // Ticks once per second; the timer is kept in a field so onDestroy can cancel it.
        countDownTimer = new CountDownTimer(mDiff, 1000L) {
            @Override
            public void onFinish() {
                // The pattern login is used only when "locktype" equals the enable string; a
                // missing key defaults to the disable string and leads to the password login.
                if (PasswordAttemptActivity.this.prefs.getString("locktype", PasswordAttemptActivity.this.getString(R.string.disable)).equals(PasswordAttemptActivity.this.getString(R.string.enable))) {
                    // The saved pattern is passed as EXTRA_PATTERN so LoginPatternActivity can
                    // compare the drawn pattern against it.
                    char[] pattern = ImageLoadKt.readPattern(PasswordAttemptActivity.this);
                    Intent intent = new Intent(LockPatternActivity.ACTION_COMPARE_PATTERN, null, PasswordAttemptActivity.this, LoginPatternActivity.class);
                    intent.putExtra(LockPatternActivity.EXTRA_PATTERN, pattern);
                    PasswordAttemptActivity.this.startActivityForResult(intent, 0);
                } else {
                    Intent intent = new Intent(PasswordAttemptActivity.this, LoginActivity.class);
                    PasswordAttemptActivity.this.startActivity(intent);
                }
                // The lockout screen is closed after either login is started, so it does not stay
                // on the back stack.
                PasswordAttemptActivity.this.finish();
            }

            @Override
            public void onTick(long millisUntilFinished) {
                // AttemptLimiter formats the remaining milliseconds for display on every tick.
                PasswordAttemptActivity.this.timerText.setText(PasswordAttemptActivity.this.attemptTracker.formatRemaining(millisUntilFinished));
            }
        };
        countDownTimer.start();
        // The unit is picked from the length of the lock time text: longer than two characters
        // reads as minutes, otherwise seconds, so a text such as "20" is shown as 20 seconds.
        messageTxt.setText("That's " + this.attemptTracker.getTotalAttempts() + " incorrect entries in a row.\nPlease wait " + this.attemptTracker.getLockTimeText() + (this.attemptTracker.getLockTimeText().length() > 2 ? " minutes" : " seconds") + " before you try again.\n(We do this for security purpose.)");
    }

    public void forgot_password_clicked(View v) {
        // Without a stored "recovery_mail" there is nowhere to send the password, so only an info
        // dialog is shown.
        if (TextUtils.isEmpty(this.prefs.getString("recovery_mail", ""))) {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
            dialogBuilder.setTitle(getString(R.string.Info));
            dialogBuilder.setMessage(getString(R.string.sorry_you_are_not_register_mailid));
            dialogBuilder.setPositiveButton(getString(R.string.Ok), null);
            dialogBuilder.create();
            dialogBuilder.show();
            return;
        }
        // Fills storedPassword from the first logininfo row; if the table is empty it stays null
        // and the extra carries null.
        loadStoredPassword();
        Intent intent = new Intent(this, PasswordRecoverySendActivity.class);
        intent.putExtra("password", this.storedPassword);
        startActivity(intent);
    }

    /**
     * Reads only the first row of logininfo and takes its first column as the password. Returns
     * true only when a row exists; any exception is logged and yields false.
     */
    private boolean loadStoredPassword() {
        SQLiteDatabase db = this.dbHelper.openHelper.getReadableDatabase();
        boolean found = false;
        try {
            Cursor c = db.rawQuery("select * from logininfo", null);
            if (c.getCount() > 0) {
                c.moveToFirst();
                this.storedPassword = c.getString(0);
                found = true;
            }
            c.close();
            db.close();
            return found;
        } catch (Exception e) {
            Log.i("Error", e.toString());
            return found;
        }
    }

    /**
     * Back is swallowed so the lockout screen can only be left when the timer finishes.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops onFinish from starting a login screen after this activity is gone.
        countDownTimer.cancel();
        super.onDestroy();
    }
}
