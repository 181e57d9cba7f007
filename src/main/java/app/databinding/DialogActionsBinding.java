/*
 * Wraps the views of the dialog_actions layout so callers reach its nine children through typed
 * final fields instead of repeated findViewById calls. Either inflate overload builds the tree
 * from R.layout.dialog_actions and hands it to bind. bind resolves every child once, in a fixed
 * order, and only then constructs the instance. The constructor is private, so every instance
 * comes from bind and every field has passed its lookup.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBindings;

import app.R;

public final class DialogActionsBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView actionDate;

  @NonNull
  public final Button actionDelete;

  @NonNull
  public final Button actionEdit;

  @NonNull
  public final TextView actionFileDetails;

  /**
   * Filled from R.id.toolbar, not from an id matching the field name.
   */
  @NonNull
  public final Toolbar actionToolbar;

  /**
   * Filled from R.id.toolbarNext, not from an id matching the field name.
   */
  @NonNull
  public final TextView actionToolbarNext;

  @NonNull
  public final Button actionView;

  @NonNull
  public final TextView actionWeek;

  @NonNull
  public final TextView actionYearDay;

  private DialogActionsBinding(@NonNull RelativeLayout rootView, @NonNull TextView actionDate,
      @NonNull Button actionDelete, @NonNull Button actionEdit,
      @NonNull TextView actionFileDetails, @NonNull Toolbar actionToolbar,
      @NonNull TextView actionToolbarNext, @NonNull Button actionView,
      @NonNull TextView actionWeek, @NonNull TextView actionYearDay) {
    this.rootView = rootView;
    this.actionDate = actionDate;
    this.actionDelete = actionDelete;
    this.actionEdit = actionEdit;
    this.actionFileDetails = actionFileDetails;
    this.actionToolbar = actionToolbar;
    this.actionToolbarNext = actionToolbarNext;
    this.actionView = actionView;
    this.actionWeek = actionWeek;
    this.actionYearDay = actionYearDay;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogActionsBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent, so the root's layout params from the XML are not resolved against any
    // container and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogActionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation always passes false, so the parent only supplies layout params and the inflated
    // root is returned rather than the parent. Attaching is done by addView below. When
    // attachToParent is true, parent must be non-null or addView throws.
    View root = inflater.inflate(R.layout.dialog_actions, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogActionsBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing one is reported.
    int id;
    // After a break, id still holds the last id tried, so it names the missing child. For example,
    // if actionEdit and actionWeek are both absent, the search stops at actionEdit and only that
    // one is reported.
    missingId: {
      id = R.id.actionDate;
      TextView actionDate = ViewBindings.findChildViewById(rootView, id);
      if (actionDate == null) {
        break missingId;
      }

      id = R.id.actionDelete;
      Button actionDelete = ViewBindings.findChildViewById(rootView, id);
      if (actionDelete == null) {
        break missingId;
      }

      id = R.id.actionEdit;
      Button actionEdit = ViewBindings.findChildViewById(rootView, id);
      if (actionEdit == null) {
        break missingId;
      }

      id = R.id.actionFileDetails;
      TextView actionFileDetails = ViewBindings.findChildViewById(rootView, id);
      if (actionFileDetails == null) {
        break missingId;
      }

      id = R.id.toolbar;
      androidx.appcompat.widget.Toolbar actionToolbar = ViewBindings.findChildViewById(rootView, id);
      if (actionToolbar == null) {
        break missingId;
      }

      id = R.id.toolbarNext;
      TextView actionToolbarNext = ViewBindings.findChildViewById(rootView, id);
      if (actionToolbarNext == null) {
        break missingId;
      }

      id = R.id.actionView;
      Button actionView = ViewBindings.findChildViewById(rootView, id);
      if (actionView == null) {
        break missingId;
      }

      id = R.id.actionWeek;
      TextView actionWeek = ViewBindings.findChildViewById(rootView, id);
      if (actionWeek == null) {
        break missingId;
      }

      id = R.id.actionYearDay;
      TextView actionYearDay = ViewBindings.findChildViewById(rootView, id);
      if (actionYearDay == null) {
        break missingId;
      }

      // The root cast runs only after all nine children are found. A root that is not a
      // RelativeLayout therefore fails with ClassCastException rather than the missing-view error.
      return new DialogActionsBinding((RelativeLayout) rootView, actionDate, actionDelete,
          actionEdit, actionFileDetails, actionToolbar, actionToolbarNext, actionView, actionWeek,
          actionYearDay);
    }
    // getResourceName gives the package:type/entry form, so the message reads like "Missing
    // required view with ID: <package>:id/actionEdit".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
