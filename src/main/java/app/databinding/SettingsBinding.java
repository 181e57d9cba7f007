/*
 * Binds the settings layout to typed fields: a LinearLayout root holding eight row LinearLayouts,
 * five SwitchCompat toggles, five TextViews and a Toolbar. inflate creates the tree and forwards
 * its root to bind, which can also be used on a view inflated elsewhere. bind resolves nineteen
 * child IDs one after another and builds the holder only when each lookup returns a view, so every
 * public field of a returned instance is non-null. The first absent ID stops binding with a
 * NullPointerException that names it.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import androidx.viewbinding.ViewBindings;

public final class SettingsBinding {
  /**
   * Private, so callers reach it only through getRoot. It is the same view that was passed to
   * bind, cast to LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout firstRow;

  @NonNull
  public final LinearLayout secondRow;

  @NonNull
  public final LinearLayout thirdRow;

  @NonNull
  public final LinearLayout fourthRow;

  @NonNull
  public final SwitchCompat firstSwitch;

  @NonNull
  public final LinearLayout fifthRow;

  @NonNull
  public final SwitchCompat secondSwitch;

  @NonNull
  public final TextView firstLabel;

  @NonNull
  public final SwitchCompat thirdSwitch;

  @NonNull
  public final LinearLayout sixthRow;

  @NonNull
  public final SwitchCompat fourthSwitch;

  @NonNull
  public final LinearLayout seventhRow;

  @NonNull
  public final TextView secondLabel;

  @NonNull
  public final LinearLayout eighthRow;

  @NonNull
  public final TextView thirdLabel;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Filled from the view with ID subtitle; see the matching lookup in bind.
   */
  @NonNull
  public final TextView fourthLabel;

  @NonNull
  public final SwitchCompat fifthSwitch;

  @NonNull
  public final TextView fifthLabel;

  /**
   * Only bind calls this constructor, and only after every argument has passed its null check,
   * which is what backs the non-null field annotations.
   */
  private SettingsBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout firstRow,
      @NonNull LinearLayout secondRow, @NonNull LinearLayout thirdRow,
      @NonNull LinearLayout fourthRow, @NonNull SwitchCompat firstSwitch,
      @NonNull LinearLayout fifthRow, @NonNull SwitchCompat secondSwitch,
      @NonNull TextView firstLabel, @NonNull SwitchCompat thirdSwitch,
      @NonNull LinearLayout sixthRow, @NonNull SwitchCompat fourthSwitch,
      @NonNull LinearLayout seventhRow, @NonNull TextView secondLabel,
      @NonNull LinearLayout eighthRow, @NonNull TextView thirdLabel, @NonNull Toolbar toolbar,
      @NonNull TextView fourthLabel, @NonNull SwitchCompat fifthSwitch,
      @NonNull TextView fifthLabel) {
    this.rootView = rootView;
    this.firstRow = firstRow;
    this.secondRow = secondRow;
    this.thirdRow = thirdRow;
    this.fourthRow = fourthRow;
    this.firstSwitch = firstSwitch;
    this.fifthRow = fifthRow;
    this.secondSwitch = secondSwitch;
    this.firstLabel = firstLabel;
    this.thirdSwitch = thirdSwitch;
    this.sixthRow = sixthRow;
    this.fourthSwitch = fourthSwitch;
    this.seventhRow = seventhRow;
    this.secondLabel = secondLabel;
    this.eighthRow = eighthRow;
    this.thirdLabel = thirdLabel;
    this.toolbar = toolbar;
    this.fourthLabel = fourthLabel;
    this.fifthSwitch = fifthSwitch;
    this.fifthLabel = fifthLabel;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for a detached root: with a null parent and no attach, the addView branch is
    // skipped.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attach false, then attaches the root itself below. When attachToParent is
    // true, the parent must be non-null or addView throws.
    View root = inflater.inflate(R.layout.settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingsBinding bind(@NonNull View rootView) {
    // Looks up each child view in order; the first one missing ends the lookup with its ID.
    int id;
    missingId: {
      id = R.id.first_row;
      // Each assignment casts the lookup result to the field type, so a view with a matching ID
      // but another class throws ClassCastException here instead of breaking to the error message.
      LinearLayout firstRow = ViewBindings.findChildViewById(rootView, id);
      if (firstRow == null) {
        break missingId;
      }

      id = R.id.second_row;
      LinearLayout secondRow = ViewBindings.findChildViewById(rootView, id);
      if (secondRow == null) {
        break missingId;
      }

      id = R.id.third_row;
      LinearLayout thirdRow = ViewBindings.findChildViewById(rootView, id);
      if (thirdRow == null) {
        break missingId;
      }

      id = R.id.fourth_row;
      LinearLayout fourthRow = ViewBindings.findChildViewById(rootView, id);
      if (fourthRow == null) {
        break missingId;
      }

      id = R.id.first_switch;
      SwitchCompat firstSwitch = ViewBindings.findChildViewById(rootView, id);
      if (firstSwitch == null) {
        break missingId;
      }

      id = R.id.fifth_row;
      LinearLayout fifthRow = ViewBindings.findChildViewById(rootView, id);
      if (fifthRow == null) {
        break missingId;
      }

      id = R.id.second_switch;
      SwitchCompat secondSwitch = ViewBindings.findChildViewById(rootView, id);
      if (secondSwitch == null) {
        break missingId;
      }

      id = R.id.first_label;
      TextView firstLabel = ViewBindings.findChildViewById(rootView, id);
      if (firstLabel == null) {
        break missingId;
      }

      // Order decides which ID is reported: if first_label and third_switch are both absent, the
      // break occurs at first_label and this check never runs.
      id = R.id.third_switch;
      SwitchCompat thirdSwitch = ViewBindings.findChildViewById(rootView, id);
      if (thirdSwitch == null) {
        break missingId;
      }

      id = R.id.sixth_row;
      LinearLayout sixthRow = ViewBindings.findChildViewById(rootView, id);
      if (sixthRow == null) {
        break missingId;
      }

      id = R.id.fourth_switch;
      SwitchCompat fourthSwitch = ViewBindings.findChildViewById(rootView, id);
      if (fourthSwitch == null) {
        break missingId;
      }

      id = R.id.seventh_row;
      LinearLayout seventhRow = ViewBindings.findChildViewById(rootView, id);
      if (seventhRow == null) {
        break missingId;
      }

      id = R.id.second_label;
      TextView secondLabel = ViewBindings.findChildViewById(rootView, id);
      if (secondLabel == null) {
        break missingId;
      }

      id = R.id.eighth_row;
      LinearLayout eighthRow = ViewBindings.findChildViewById(rootView, id);
      if (eighthRow == null) {
        break missingId;
      }

      id = R.id.third_label;
      TextView thirdLabel = ViewBindings.findChildViewById(rootView, id);
      if (thirdLabel == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The local is named fourthLabel, but the ID checked and reported is subtitle; for example,
      // a layout without it yields a message ending in id/subtitle.
      id = R.id.subtitle;
      TextView fourthLabel = ViewBindings.findChildViewById(rootView, id);
      if (fourthLabel == null) {
        break missingId;
      }

      id = R.id.fifth_switch;
      SwitchCompat fifthSwitch = ViewBindings.findChildViewById(rootView, id);
      if (fifthSwitch == null) {
        break missingId;
      }

      id = R.id.fifth_label;
      TextView fifthLabel = ViewBindings.findChildViewById(rootView, id);
      if (fifthLabel == null) {
        break missingId;
      }

      // The root cast runs after all nineteen lookups, so a root that is not a LinearLayout
      // surfaces as ClassCastException only when no child is missing.
      return new SettingsBinding((LinearLayout) rootView, firstRow, secondRow, thirdRow, fourthRow,
          firstSwitch, fifthRow, secondSwitch, firstLabel, thirdSwitch, sixthRow, fourthSwitch,
          seventhRow, secondLabel, eighthRow, thirdLabel, toolbar, fourthLabel, fifthSwitch,
          fifthLabel);
    }
    // id holds the last ID assigned before the break, which is the one whose lookup returned null.
    // getResourceName turns it into package:type/name text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
