/*
 * Reuses the pattern-creation screen from CreatePatternActivity. After the parent's setup in
 * super.onCreate, it applies the app theme, tints the container with the resolved primary color
 * and sets the lock logo.
 */
package kk.imagelocker;

import android.content.res.Configuration;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.theme.ThemeHelper;

import com.inno.videolocker.R;
import com.kk.android.lockpattern.CreatePatternActivity;

public class PatternChangesActivity extends CreatePatternActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeHelper.INSTANCE.applyTheme(this);
        // These views are looked up only after the parent has inflated its layout in
        // super.onCreate.
        LinearLayout llContainer = (LinearLayout) findViewById(R.id.parent_relative);
        ImageView ivTop = (ImageView) findViewById(R.id.imgLogo);
        llContainer.setBackgroundColor(ThemeHelper.INSTANCE.resolvePrimaryColor(this));
        ivTop.setImageResource(R.drawable.ic_lock_logo);
        updateLayout();
    }

    private void updateLayout() {
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        updateLayout();
        super.onConfigurationChanged(configuration);
    }
}
