/*
 * Shows one secret door screen, chosen by the "type" extra, as a fragment in the content frame.
 * The "fromSettings" extra decides whether the toolbar stays visible and is passed on to the
 * fragment, and the "title" extra sets the title. Up presses are handled separately in
 * onOptionsItemSelected.
 */
package kk.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.storage2.BaseAdActivity;
import app.theme.ThemeHelper;

import com.inno.videolocker.R;

public class SecretDoorFullViewActivity extends BaseAdActivity {

  public enum ScreenType {
    EMPTY_GALLERY_SCREEN, LOADING_SCREEN
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);
    ThemeHelper.INSTANCE.applyTheme(this);

    // The intent must carry "type", because switching on a null enum throws a
    // NullPointerException.
    ScreenType screenType = (ScreenType) getIntent().getSerializableExtra("type");
    boolean fromSettings = getIntent().getBooleanExtra("fromSettings", false);

    setContentView(R.layout.settings_secret_door_activity);
    Toolbar toolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
    setSupportActionBar(toolbar);
    setActionBarIconGone(getSupportActionBar());
    setTitle(getIntent().getStringExtra("title"));
    // When the screen is opened at start-up, hiding the toolbar leaves only the fragment's content
    // on screen.
    if (!fromSettings) {
      toolbar.setVisibility(View.GONE);
    }

    Fragment fragment;
    switch (screenType) {
      case EMPTY_GALLERY_SCREEN:
        EmptyGalleryFragment emptyGalleryFragment = new EmptyGalleryFragment();
        // The fragment gets the same flag that decided whether the toolbar is shown.
        emptyGalleryFragment.setFromSettings(fromSettings);
        fragment = emptyGalleryFragment;
        break;

      case LOADING_SCREEN:
        LoadingScreenFragment loadingScreenFragment = new LoadingScreenFragment();
        loadingScreenFragment.setFromSettings(fromSettings);
        fragment = loadingScreenFragment;
        break;

      // Both enum values have cases, so this branch is only a guard; returning here would leave
      // the content frame empty.
      default:
        return;
    }

    // Show the selected screen's fragment in the content frame
    FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
    fragmentTransaction.replace(R.id.content_frame, fragment);
    fragmentTransaction.commit();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == android.R.id.home) {
      // Clearing the pending result first stops onPause from finishing with result 1234 on an Up press.
      setResultPending(false);
      onBackPressed();
    }
    // Returning true for every item, handled or not, means no menu item falls back to the
    // superclass handling.
    return true;
  }
}
