/*
 * Shows the password-recovery prompt and, on OK, starts SendRecoveryMailTask with the shared
 * preferences and the password received in the "password" extra. On create it reads the
 * "last_mail_sent" preference as a millisecond timestamp string. If that timestamp is recent, the
 * OK button is hidden and an already-sent message is shown instead. A send is attempted only when
 * DialogUtil reports a network connection; otherwise a toast is shown.
 */
package kk.imagelocker;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.ads.AdManager;
import app.theme.AppFonts;
import app.theme.ThemeHelper;
import app.util.BaseActivity;
import app.util.DialogUtil;

import com.inno.videolocker.R;
import com.orhanobut.logger.Logger;

public class PasswordRecoverySendActivity extends BaseActivity {
    private SharedPreferences prefs;
    private String password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.prefs = DialogUtil.INSTANCE.getPreferences(this);
        ThemeHelper.INSTANCE.applyTheme(this);
        setContentView(R.layout.password_recovery_send_activity);
        TextView title = (TextView) findViewById(R.id.text_title);
        TextView descrtxt = (TextView) findViewById(R.id.text_msg);
        Button okBtn = (Button) findViewById(R.id.ok_button);
        RelativeLayout adContainer = (RelativeLayout) findViewById(R.id.adContainer);
        // Set by the caller; the activity passes it on unchanged to the mail task.
        this.password = getIntent().getStringExtra("password");
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int adWidth = (int) (displaymetrics.widthPixels / 1.1f);
        AdManager.INSTANCE.loadNativeAd(this, adContainer, adWidth);
        descrtxt.setTypeface(AppFonts.INSTANCE.getTypeface());
        title.setTypeface(AppFonts.INSTANCE.getTypeface());
        okBtn.setTypeface(AppFonts.INSTANCE.getTypeface());
        // An empty or missing value means no mail has been sent yet, so the button stays
        // available.
        if (this.prefs.getString("last_mail_sent", "").length() > 0) {
            long previousEmailSentTime = Long.parseLong(this.prefs.getString("last_mail_sent", ""));
            long diff = System.currentTimeMillis() - previousEmailSentTime;
            Logger.i("different :: " + diff);
            // Only one recovery mail every ten minutes
            if (diff < 600000) {
                descrtxt.setText(R.string.your_pin_has_been_sent_already);
                okBtn.setVisibility(View.GONE);
            } else {
                descrtxt.setText(getString(R.string.forgot_password_string));
                okBtn.setVisibility(View.VISIBLE);
            }
        } else {
            descrtxt.setText(getString(R.string.forgot_password_string));
            okBtn.setVisibility(View.VISIBLE);
        }
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (DialogUtil.INSTANCE.isNetworkAvailable(PasswordRecoverySendActivity.this)) {
                    // This activity only reads "last_mail_sent"; it does not write it.
                    new SendRecoveryMailTask(PasswordRecoverySendActivity.this, PasswordRecoverySendActivity.this.prefs, PasswordRecoverySendActivity.this.password).execute();
                    return;
                }
                DialogUtil.INSTANCE.showToast(PasswordRecoverySendActivity.this, PasswordRecoverySendActivity.this.getString(R.string.no_internet_connection));
            }
        });
    }
}
