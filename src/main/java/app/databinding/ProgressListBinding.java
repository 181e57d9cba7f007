/*
 * Binds the progress_list layout to typed fields: a ConstraintLayout root with a header
 * LinearLayout, a RelativeLayout content row, three images, a ProgressBar, a RecyclerView, a
 * Toolbar and the adViewContainer LinearLayout. The one-argument inflate delegates to the
 * three-argument form, which inflates the tree and passes its root to bind. bind resolves nine
 * child IDs in sequence and creates the holder only if each one is found. Otherwise it throws a
 * NullPointerException with the first missing ID's resource name.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import androidx.viewbinding.ViewBindings;

public final class ProgressListBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout headerRow;

  @NonNull
  public final RelativeLayout contentRow;

  /**
   * Bound to progress_first_image, while secondImage uses the unprefixed second_image ID that
   * ListBinding also looks up.
   */
  @NonNull
  public final ImageView firstImage;

  @NonNull
  public final ImageView secondImage;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final ImageView thirdImage;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final LinearLayout adViewContainer;

  private ProgressListBinding(@NonNull ConstraintLayout rootView, @NonNull LinearLayout headerRow,
      @NonNull RelativeLayout contentRow, @NonNull ImageView firstImage,
      @NonNull ImageView secondImage, @NonNull ProgressBar progressBar,
      @NonNull RecyclerView recyclerView, @NonNull ImageView thirdImage,
      @NonNull Toolbar toolbar, @NonNull LinearLayout adViewContainer) {
    this.rootView = rootView;
    this.headerRow = headerRow;
    this.contentRow = contentRow;
    this.firstImage = firstImage;
    this.secondImage = secondImage;
    this.progressBar = progressBar;
    this.recyclerView = recyclerView;
    this.thirdImage = thirdImage;
    this.toolbar = toolbar;
    this.adViewContainer = adViewContainer;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ProgressListBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent with attachToParent false skips the addView branch, so the null parent is
    // never dereferenced.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ProgressListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed for layout parameters only. The actual attach is the addView below,
    // which throws if parent is null while attachToParent is true.
    View root = inflater.inflate(R.layout.progress_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProgressListBinding bind(@NonNull View rootView) {
    // Looks up each child view in order; the first one missing ends the lookup with its ID.
    int id;
    missingId: {
      id = R.id.header_row;
      // A view found under this ID but of another type fails with ClassCastException on this
      // assignment, before the null check.
      LinearLayout headerRow = ViewBindings.findChildViewById(rootView, id);
      if (headerRow == null) {
        break missingId;
      }

      id = R.id.content_row;
      RelativeLayout contentRow = ViewBindings.findChildViewById(rootView, id);
      if (contentRow == null) {
        break missingId;
      }

      id = R.id.progress_first_image;
      ImageView firstImage = ViewBindings.findChildViewById(rootView, id);
      if (firstImage == null) {
        break missingId;
      }

      id = R.id.second_image;
      ImageView secondImage = ViewBindings.findChildViewById(rootView, id);
      if (secondImage == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.recycler_view;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      // If progress_bar and progress_third_image are both absent, the chain stops at progress_bar,
      // so this ID is never checked or reported.
      id = R.id.progress_third_image;
      ImageView thirdImage = ViewBindings.findChildViewById(rootView, id);
      if (thirdImage == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.adViewContainer;
      LinearLayout adViewContainer = ViewBindings.findChildViewById(rootView, id);
      if (adViewContainer == null) {
        break missingId;
      }

      // Casting the root comes last, so a root of the wrong type is reported as ClassCastException
      // only once every child ID resolves.
      return new ProgressListBinding((ConstraintLayout) rootView, headerRow, contentRow, firstImage,
          secondImage, progressBar, recyclerView, thirdImage, toolbar, adViewContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
