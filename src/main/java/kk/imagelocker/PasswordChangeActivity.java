/*
 * Lets the user replace the numeric unlock password through an on-screen keypad in two steps. Step
 * 1 compares the entry with the password read from the logininfo table. Step 2 takes the new
 * password, keeps the first entry in passwordTemp and asks for it again; on a match it rewrites
 * logininfo with the new password and a timestamp. The keypad is twelve Buttons laid out in code
 * and sized from the screen width, with tags 1 to 12 that KeyClickListener maps to digits, quit
 * and backspace. Typed digits live in passcode, mirrored by one dot per digit in passcodeDisplay,
 * and onNextClicked accepts 4 to 8 digits before handlePasswordEntry acts.
 */
package kk.imagelocker;

import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.ContentValues;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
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

import app.locker.data.DatabaseHelper;
import app.storage2.BaseAdActivity;
import app.theme.ThemeHelper;
import app.util.DialogUtil;

import com.inno.videolocker.R;

import java.text.DateFormat;
import java.util.Date;

public class PasswordChangeActivity extends BaseAdActivity {
    private int buttonHeight;
    private int buttonMargin;
    private int buttonWidth;
    private DatabaseHelper dbHelper;
    /**
     * Tag of the next key button to create; it runs from 1 to 12 during a layout and must be reset
     * to 1 before each rebuild.
     */
    private int keyIndex;
    private RelativeLayout keyView;
    private LinearLayout passcodeDisplay;
    /**
     * Digits typed so far, at most 8 from the keypad; it changes one character at a time or is
     * cleared, which updatePasscodeDisplay relies on.
     */
    private String passcode;
    private TextView passcodeText;
    /**
     * First entry of the new password in step 2; null or empty means the first entry is still
     * awaited.
     */
    private String passwordTemp;
    private String savedPassword;
    /**
     * 1 while the old password is being checked, 2 while the new one is entered and confirmed.
     */
    private int step;
    /**
     * Indexed by button tag minus one in row-major order: tags 1 to 9 are the digit keys, 10 is
     * quit, 11 is zero and 12 is backspace.
     */
    private final int[] keyDrawables = {R.drawable.one_button, R.drawable.two_button, R.drawable.three_button, R.drawable.four_button, R.drawable.five_button, R.drawable.six_button, R.drawable.seven_button, R.drawable.eight_button, R.drawable.nine_button, R.drawable.login_quit_button, R.drawable.zero_button, R.drawable.backspace_button};

    class KeyClickListener implements View.OnClickListener {
        KeyClickListener() {
        }

        @Override
        public void onClick(View view) {
            // Tags are set as Integer by addKeyButton and parsed back here from their string form.
            int key = Integer.parseInt(view.getTag().toString());
            switch (key) {
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                case 9:
                case 11:
                    // Enforces the 8-digit cap: a further digit only flashes the dots and returns
                    // before the display update.
                    if (PasswordChangeActivity.this.passcode.length() >= 8) {
                        Animation animation = AnimationUtils.loadAnimation(PasswordChangeActivity.this.getApplicationContext(), android.R.anim.fade_in);
                        PasswordChangeActivity.this.passcodeDisplay.startAnimation(animation);
                        return;
                    } else if (key == 11) {
                        // key 11 is the "0" button
                        PasswordChangeActivity.this.passcode += "0";
                        break;
                    } else {
                        PasswordChangeActivity.this.passcode += Integer.toString(key);
                        break;
                    }
                // The quit key leaves the screen the same way as back.
                case 10:
                    PasswordChangeActivity.this.onBackPressed();
                    break;
                case 12:
                    // Backspace on an empty passcode does nothing.
                    if (PasswordChangeActivity.this.passcode.length() > 0) {
                        PasswordChangeActivity.this.passcode = PasswordChangeActivity.this.passcode.substring(0, PasswordChangeActivity.this.passcode.length() - 1);
                        break;
                    }
                    break;
            }
            // Every path except a rejected ninth digit ends here, which adds or removes at most
            // one dot.
            PasswordChangeActivity.this.updatePasscodeDisplay();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeHelper.INSTANCE.applyTheme(this);
        setContentView(R.layout.password_change_activity);
        this.keyView = (RelativeLayout) findViewById(R.id.keyContainer);
        this.passcodeDisplay = (LinearLayout) findViewById(R.id.passcode_display);
        this.passcodeText = (TextView) findViewById(R.id.txtDisplay);
        TextView nextButton = (TextView) findViewById(R.id.bottom_next_button);
        this.dbHelper = new DatabaseHelper(this);
        this.passcode = "";
        // Must run before any entry is checked, since handlePasswordEntry compares against
        // savedPassword.
        loadSavedPassword();
        this.passcodeText.setText(getString(R.string.enter_old_password));
        this.step = 1;
        layoutKeypad();
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PasswordChangeActivity.this.onNextClicked();
            }
        });
        // Dots scale in from zero and out to zero over 200 ms with no start delays as
        // passcodeDisplay gains or loses children.
        ObjectAnimator disappearAnimator = ObjectAnimator.ofPropertyValuesHolder((Object) null, PropertyValuesHolder.ofFloat("scaleX", 1.0f, 0.0f), PropertyValuesHolder.ofFloat("scaleY", 1.0f, 0.0f));
        disappearAnimator.setDuration(200L);
        ObjectAnimator appearAnimator = ObjectAnimator.ofPropertyValuesHolder((Object) null, PropertyValuesHolder.ofFloat("scaleX", 0.0f, 1.0f), PropertyValuesHolder.ofFloat("scaleY", 0.0f, 1.0f));
        appearAnimator.setDuration(200L);
        LayoutTransition transition = new LayoutTransition();
        transition.setAnimator(LayoutTransition.APPEARING, appearAnimator);
        transition.setAnimator(LayoutTransition.DISAPPEARING, disappearAnimator);
        transition.setDuration(200L);
        transition.setStartDelay(LayoutTransition.APPEARING, 0L);
        transition.setStartDelay(LayoutTransition.CHANGE_APPEARING, 0L);
        transition.setStartDelay(LayoutTransition.CHANGE_DISAPPEARING, 0L);
        this.passcodeDisplay.setLayoutTransition(transition);
    }

    /**
     * Reads the first logininfo row and takes column 0 as the saved password. Returns true only
     * when a row exists; any exception is logged and yields false.
     */
    private boolean loadSavedPassword() {
        SQLiteDatabase db = this.dbHelper.openHelper.getReadableDatabase();
        boolean found = false;
        try {
            Cursor c = db.rawQuery("select * from logininfo", null);
            if (c.getCount() > 0) {
                c.moveToFirst();
                this.savedPassword = c.getString(0);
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

    public void onNextClicked() {
        // Fewer than four digits clears the entry. In step 2 the prompt is reset to the
        // create-password text; in step 1 the prompt is left as is.
        if (this.passcode.length() <= 3) {
            this.passcode = "";
            updatePasscodeDisplay();
            if (this.step == 2) {
                this.passcodeText.setText(getString(R.string.create_password_4_8));
                return;
            }
            return;
        }
        if (this.passcode.length() > 8) {
            Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), android.R.anim.fade_in);
            this.passcodeDisplay.startAnimation(animation);
        } else {
            // Reached only for 4 to 8 digits.
            handlePasswordEntry();
        }
    }

    private void handlePasswordEntry() {
        // The old password moves the user on only while step is 1. In step 2 this branch is
        // skipped even if the new entry equals the old password.
        if (this.savedPassword.equals(this.passcode) && this.step == 1) {
            this.step++;
            this.passcodeText.setText(getString(R.string.create_password_4_8));
            this.passcode = "";
            updatePasscodeDisplay();
        } else if (this.step == 2) {
            // isEmpty covers both the initial null and the empty string set after a failed
            // confirmation, so either way the next entry is taken as the first.
            if (TextUtils.isEmpty(this.passwordTemp)) {
                this.passwordTemp = this.passcode;
                this.passcode = "";
                updatePasscodeDisplay();
                this.passcodeText.setText(getString(R.string.re_enter_password));
                return;
            }
            if (this.passwordTemp.equals(this.passcode)) {
                DateFormat dateFormat = DateFormat.getDateTimeInstance();
                String strDate = dateFormat.format(new Date());
                // Clearing first keeps a single row in logininfo, which suits loaders that read
                // only the first row.
                this.dbHelper.clearTable("logininfo");
                ContentValues logininfo = new ContentValues();
                logininfo.put("password", this.passcode);
                logininfo.put("datetxt", strDate);
                this.dbHelper.insert(logininfo, "logininfo");
                Toast.makeText(this, getString(R.string.password_saved), Toast.LENGTH_LONG).show();
                finish();
                return;
            }
            Toast.makeText(this, getString(R.string.incorrect), Toast.LENGTH_LONG).show();
            // A mismatch restarts step 2 from the first entry.
            this.passwordTemp = "";
            this.passcode = "";
            updatePasscodeDisplay();
            this.passcodeText.setText(getString(R.string.create_password_4_8));
        } else {
            // Step 1 with a wrong old password: the entry is cleared and the user stays in step 1.
            this.passcode = "";
            updatePasscodeDisplay();
            this.passcodeText.setText(getString(R.string.wrong_password));
        }
    }

    // Sizes the keypad buttons for the current screen size and orientation, then rebuilds the keypad
    private void layoutKeypad() {
        // The value from getColumnCount selects the sizing. On tablets, 1 uses half the width over
        // 3.8, 2 uses the width over 3.5, and 3 uses half the width over 4. On phones, 1 or 2 use
        // the width over 3.5 and 3 uses the width over 5. For example, a 1080 px phone with value
        // 1 gets 308 px wide keys. Any other value keeps the previous sizes.
        int orientation = DialogUtil.INSTANCE.getColumnCount(this);
        int screenWidth;
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        if (DialogUtil.INSTANCE.isTablet(this)) {
            if (orientation == 1) {
                screenWidth = (int) ((metrics.widthPixels / 2) / 3.8f);
                this.buttonWidth = screenWidth;
                this.buttonHeight = computeButtonHeight(screenWidth);
                this.buttonMargin = 4;
            } else if (orientation == 2) {
                screenWidth = (int) (metrics.widthPixels / 3.5f);
                this.buttonWidth = screenWidth;
                this.buttonHeight = computeButtonHeight(screenWidth);
                this.buttonMargin = 4;
            } else if (orientation == 3) {
                screenWidth = (int) ((metrics.widthPixels / 2) / 4.0f);
                this.buttonWidth = screenWidth;
                this.buttonHeight = computeButtonHeight(screenWidth);
                this.buttonMargin = 4;
            }
        } else if (orientation == 1 || orientation == 2) {
            screenWidth = (int) (metrics.widthPixels / 3.5f);
            this.buttonWidth = screenWidth;
            this.buttonHeight = computeButtonHeight(screenWidth);
            this.buttonMargin = 4;
        } else if (orientation == 3) {
            screenWidth = (int) (metrics.widthPixels / 5.0f);
            this.buttonWidth = screenWidth;
            this.buttonHeight = computeButtonHeight(screenWidth);
            this.buttonMargin = 4;
        }
        // Resetting the tag counter and removing the old buttons lets a rebuild reuse tags 1 to
        // 12, keeps keyDrawables indexed within bounds, and avoids stacking a second keypad.
        this.keyIndex = 1;
        this.keyView.removeAllViews();
        placeKeyButtons();
    }

    // Keeps the aspect ratio of the key drawable for the given width
    private int computeButtonHeight(int width) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // inJustDecodeBounds fills only outWidth and outHeight without decoding pixels. For
        // example, a 150 by 120 image with width 308 gives 120 / 150 * 308 = 246.4, truncated to
        // 246.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(getResources(), R.drawable.one, opts);
        return (int) ((float) opts.outHeight / opts.outWidth * width);
    }

    private void placeKeyButtons() {
        for (int row = 0; row < 4; row++) {
            for (int col = 0; col < 3; col++) {
                // Each key sits one margin past the previous one. For example, width 308, margin 4
                // and col 2 give x = 616 + 12 = 628; rows follow the same rule with height.
                addKeyButton((this.buttonWidth * col) + ((col + 1) * this.buttonMargin), (this.buttonHeight * row) + ((row + 1) * this.buttonMargin), row + "," + col);
            }
        }
    }

    private void addKeyButton(int x, int y, String buttonText) {
        Button button = new Button(this);
        button.setTag(this.keyIndex);
        // Tag and drawable both come from keyIndex, so the tag a key reports matches its image.
        button.setBackgroundResource(this.keyDrawables[this.keyIndex - 1]);
        button.setOnClickListener(new KeyClickListener());
        RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(this.buttonWidth, this.buttonHeight);
        rl.leftMargin = x;
        rl.topMargin = y;
        button.setLayoutParams(rl);
        this.keyView.addView(button);
        this.keyIndex++;
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // Rebuilds the keypad for the new metrics; passcode, step and the dots are left untouched.
        layoutKeypad();
    }

    private void updatePasscodeDisplay() {
        // Moves the dot count by at most one per call, matching passcode changing by one digit; an
        // empty passcode clears all dots at once.
        if (this.passcode.length() == 0) {
            this.passcodeDisplay.removeAllViews();
        } else if (this.passcode.length() > this.passcodeDisplay.getChildCount()) {
            ImageView dot = new ImageView(this);
            dot.setImageResource(R.drawable.dot);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            dot.setLayoutParams(params);
            this.passcodeDisplay.addView(dot);
        } else if (this.passcode.length() < this.passcodeDisplay.getChildCount()) {
            this.passcodeDisplay.removeViewAt(this.passcodeDisplay.getChildCount() - 1);
        }
    }

    @Override
    public void onBackPressed() {
        setResultPending(false);
        finish();
    }
}
