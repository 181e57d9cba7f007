/*
 * Binds the editor_screen layout, whose root is a ScrollView, to seven typed child fields. inflate
 * creates the tree and delegates to bind. bind resolves each child in a fixed order and builds the
 * instance only if all are present; otherwise it throws, naming the first absent id. Several
 * fields are filled from ids whose names differ from the field names.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBindings;

import app.R;

public final class EditorScreenBinding {
  @NonNull
  private final ScrollView rootView;

  /**
   * Filled from R.id.bannerText, the same id that FormSectionBinding reads into
   * editItemBannerText.
   */
  @NonNull
  public final TextView editScreenLabel;

  @NonNull
  public final EditText editScreenEdit;

  @NonNull
  public final TextView editScreenText;

  @NonNull
  public final LinearLayout errorBanner;

  @NonNull
  public final TextView errorDate;

  /**
   * Filled from R.id.toolbar. editScreenNext below comes from R.id.toolbarNext.
   */
  @NonNull
  public final Toolbar editScreenToolbar;

  @NonNull
  public final TextView editScreenNext;

  private EditorScreenBinding(@NonNull ScrollView rootView, @NonNull TextView editScreenLabel,
      @NonNull EditText editScreenEdit, @NonNull TextView editScreenText,
      @NonNull LinearLayout errorBanner, @NonNull TextView errorDate,
      @NonNull Toolbar editScreenToolbar, @NonNull TextView editScreenNext) {
    this.rootView = rootView;
    this.editScreenLabel = editScreenLabel;
    this.editScreenEdit = editScreenEdit;
    this.editScreenText = editScreenText;
    this.errorBanner = errorBanner;
    this.errorDate = errorDate;
    this.editScreenToolbar = editScreenToolbar;
    this.editScreenNext = editScreenNext;
  }

  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static EditorScreenBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent and no attach; the caller adds getRoot() to a container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EditorScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The attach flag is not passed to the inflater; addView below honours it instead. A true flag
    // with a null parent throws at addView.
    View root = inflater.inflate(R.layout.editor_screen, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EditorScreenBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing one is reported.
    int id;
    missingId: {
      id = R.id.bannerText;
      TextView editScreenLabel = ViewBindings.findChildViewById(rootView, id);
      if (editScreenLabel == null) {
        break missingId;
      }

      // The generic lookup is checked against EditText at this assignment. If this id sits on a
      // view of another type, bind throws ClassCastException instead of the missing-view error.
      id = R.id.editScreenEdit;
      EditText editScreenEdit = ViewBindings.findChildViewById(rootView, id);
      if (editScreenEdit == null) {
        break missingId;
      }

      id = R.id.editScreenText;
      TextView editScreenText = ViewBindings.findChildViewById(rootView, id);
      if (editScreenText == null) {
        break missingId;
      }

      id = R.id.errorBanner;
      LinearLayout errorBanner = ViewBindings.findChildViewById(rootView, id);
      if (errorBanner == null) {
        break missingId;
      }

      id = R.id.errorDate;
      TextView errorDate = ViewBindings.findChildViewById(rootView, id);
      if (errorDate == null) {
        break missingId;
      }

      id = R.id.toolbar;
      androidx.appcompat.widget.Toolbar editScreenToolbar = ViewBindings.findChildViewById(rootView, id);
      if (editScreenToolbar == null) {
        break missingId;
      }

      id = R.id.toolbarNext;
      TextView editScreenNext = ViewBindings.findChildViewById(rootView, id);
      if (editScreenNext == null) {
        break missingId;
      }

      // The ScrollView cast is checked only after all seven lookups succeed.
      return new EditorScreenBinding((ScrollView) rootView, editScreenLabel, editScreenEdit,
          editScreenText, errorBanner, errorDate, editScreenToolbar, editScreenNext);
    }
    // If the toolbar lookup was the one that failed, id still holds R.id.toolbar here, and the
    // message names that id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
