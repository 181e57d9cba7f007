/*
 * Collects the email address used for password recovery and saves it under "recovery_mail" in the
 * shared preferences. It runs in two modes chosen by the "coming_from" extra. Without the extra it
 * is a setup step: the toolbar is hidden, Back is ignored, and Next leads on to
 * ImageListHiddenActivity. With the extra it is a settings screen: the stored address is prefilled
 * and Next returns through back. The address must be non-empty and match Patterns.EMAIL_ADDRESS.
 * Device accounts whose names look like emails are listed, tapping one copies it into the field,
 * and on older releases the list waits for the GET_ACCOUNTS permission.
 */
package kk.imagelocker;

import android.accounts.Account;
import android.Manifest;
import android.accounts.AccountManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.theme.AppFonts;
import app.theme.ThemeHelper;
import app.util.BaseActivity;
import app.util.DialogUtil;

import com.inno.videolocker.R;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.regex.Pattern;

public class RecoveryEmailActivity extends BaseActivity {
    private SharedPreferences prefs;
    private ListView accountList;
    private EditText emailSelectET;
    /**
     * True when the screen was opened with the "coming_from" extra; decides where Next goes and
     * whether Back does anything.
     */
    private boolean fromSettings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.prefs = DialogUtil.INSTANCE.getPreferences(this);
        ThemeHelper.INSTANCE.applyTheme(this);
        setContentView(R.layout.recovery_email_activity);
        Toolbar topBar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
        setSupportActionBar(topBar);
        this.emailSelectET = (EditText) findViewById(R.id.email_edittext);
        this.accountList = (ListView) findViewById(R.id.mailids_listview);
        TextView titleTxt = (TextView) findViewById(R.id.msgTxt);
        TextView titleTxt1 = (TextView) findViewById(R.id.titleTxt1);
        TextView titleTxt2 = (TextView) findViewById(R.id.titleTxt2);
        titleTxt.setTypeface(AppFonts.INSTANCE.getTypeface());
        titleTxt1.setTypeface(AppFonts.INSTANCE.getTypeface());
        titleTxt2.setTypeface(AppFonts.INSTANCE.getTypeface());
        LinearLayout passwordSetIndicator = (LinearLayout) findViewById(R.id.password_set_indicate_layout);
        TextView nextButton = (TextView) findViewById(R.id.bottom_next_button);
        if (!getIntent().hasExtra("coming_from")) {
            this.fromSettings = false;
            getSupportActionBar().setTitle("");
            passwordSetIndicator.setVisibility(View.VISIBLE);
            topBar.setVisibility(View.GONE);
        } else {
            this.fromSettings = true;
            TextView tvTitle = (TextView) findViewById(R.id.topbar_title);
            tvTitle.setTypeface(AppFonts.INSTANCE.getTypeface());
            ActionBar supportActionBar = getSupportActionBar();
            setActionBarIconGone(supportActionBar);
            tvTitle.setText(getString(R.string.recovery_email));
            this.emailSelectET.setText(this.prefs.getString("recovery_mail", ""));
            passwordSetIndicator.setVisibility(View.GONE);
            topBar.setVisibility(View.VISIBLE);
        }
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (TextUtils.isEmpty(RecoveryEmailActivity.this.emailSelectET.getText())) {
                    Toast.makeText(RecoveryEmailActivity.this, "Please enter your email id", Toast.LENGTH_LONG).show();
                    return;
                }
                if (!Patterns.EMAIL_ADDRESS.matcher(RecoveryEmailActivity.this.emailSelectET.getText()).matches()) {
                    Toast.makeText(RecoveryEmailActivity.this, RecoveryEmailActivity.this.getString(R.string.invalid_email), Toast.LENGTH_LONG).show();
                    return;
                }
                // apply writes the preference asynchronously, but the new value is visible in the
                // in-memory preferences right away.
                RecoveryEmailActivity.this.prefs.edit().putString("recovery_mail", RecoveryEmailActivity.this.emailSelectET.getText().toString()).apply();
                if (RecoveryEmailActivity.this.fromSettings) {
                    // In settings mode, onBackPressed reaches super and closes the screen.
                    RecoveryEmailActivity.this.onBackPressed();
                    return;
                }
                // In setup mode the user moves on to ImageListHiddenActivity and this screen is
                // removed from the stack.
                Intent mainActivityIntent = new Intent(RecoveryEmailActivity.this, ImageListHiddenActivity.class);
                RecoveryEmailActivity.this.startActivity(mainActivityIntent);
                RecoveryEmailActivity.this.finish();
            }
        });
        // From Android O on, the list is shown without a permission request. Below O it is shown
        // now only when no request was needed, as on API 22 or with the permission already
        // granted; otherwise it waits for onRequestPermissionsResult to report a grant.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O || !requestAccountPermission()) {
            showAccountList();
        }
    }

    // Returns true when the accounts permission had to be requested
    private boolean requestAccountPermission() {
        // Runtime permission checks apply from Android M; below that the method returns false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(this, Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.GET_ACCOUNTS}, 2909);
            return true;
        }
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        // Returns true for every item, so no item falls through to the default handling.
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantedResult) {
        // 2909 must match the request code used in requestAccountPermission. A denial only logs,
        // so no accounts are listed.
        if (requestCode == 2909) {
            if (grantedResult.length <= 0 || grantedResult[0] != PackageManager.PERMISSION_GRANTED) {
                Logger.i("Permission Denied");
            } else {
                Logger.i("Permission Granted");
                showAccountList();
            }
        }
    }

    private void showAccountList() {
        // accounts is final so the click listener can read the item at the tapped position.
        final ArrayList<String> accounts = getAccountEmails();
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, accounts) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                TextView text = (TextView) view.findViewById(android.R.id.text1);
                return view;
            }
        };
        this.accountList.setAdapter(adapter);
        this.accountList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                RecoveryEmailActivity.this.emailSelectET.setText(accounts.get(position));
            }
        });
    }

    private ArrayList<String> getAccountEmails() {
        final Pattern emailPattern = Patterns.EMAIL_ADDRESS;
        // A null type asks AccountManager for accounts of every type. Names not matching the email
        // pattern are dropped, and duplicates are kept.
        Account[] accounts = AccountManager.get(this).getAccountsByType(null);
        ArrayList<String> emailSet = new ArrayList<>();
        for (Account account : accounts) {
            if (emailPattern.matcher(account.name).matches()) {
                String possibleEmail = account.name;
                emailSet.add(possibleEmail);
            }
        }
        return emailSet;
    }

    @Override
    public void onBackPressed() {
        // In setup mode Back does nothing, so the screen can be left only through Next.
        if (this.fromSettings) {
            super.onBackPressed();
        }
    }
}
