/*
 * Wraps an already-inflated view tree whose root is a ConstraintLayout, exposing seven children
 * through typed fields. Only bind is offered, so the caller inflates the layout itself and passes
 * the root in. bind resolves each id in a fixed order and constructs the holder only when all are
 * found. Otherwise it throws, naming the first absent id.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import app.R;

public final class RecyclerLayoutBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Typed RelativeLayout here, while FormSectionBinding and ItemHeaderBinding read R.id.container
   * as a LinearLayout. Each layout's own view decides whether this assignment succeeds.
   */
  @NonNull
  public final RelativeLayout container;

  @NonNull
  public final ImageView image;

  @NonNull
  public final ProgressBar progress;

  @NonNull
  public final RecyclerView recyclerView;

  /**
   * Filled from R.id.toolbar, the id every other binding here uses for its toolbar.
   */
  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView toolbarNext;

  @NonNull
  public final TextView toolbarTitle;

  private RecyclerLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull RelativeLayout container, @NonNull ImageView image,
      @NonNull ProgressBar progress, @NonNull RecyclerView recyclerView,
      @NonNull Toolbar toolbar, @NonNull TextView toolbarNext, @NonNull TextView toolbarTitle) {
    this.rootView = rootView;
    this.container = container;
    this.image = image;
    this.progress = progress;
    this.recyclerView = recyclerView;
    this.toolbar = toolbar;
    this.toolbarNext = toolbarNext;
    this.toolbarTitle = toolbarTitle;
  }

  /**
   * The root must be a ConstraintLayout. That is checked by cast only after all seven children are
   * found.
   */
  @NonNull
  public static RecyclerLayoutBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing one is reported.
    int id;
    // For example, if progress is missing, the break leaves id at R.id.progress, and recyclerView,
    // toolbar and the rest are never searched.
    missingId: {
      id = R.id.container;
      RelativeLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = R.id.image;
      ImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      id = R.id.progress;
      ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.toolbar;
      androidx.appcompat.widget.Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.toolbarNext;
      TextView toolbarNext = ViewBindings.findChildViewById(rootView, id);
      if (toolbarNext == null) {
        break missingId;
      }

      id = R.id.toolbarTitle;
      TextView toolbarTitle = ViewBindings.findChildViewById(rootView, id);
      if (toolbarTitle == null) {
        break missingId;
      }

      return new RecyclerLayoutBinding((ConstraintLayout) rootView, container, image, progress,
          recyclerView, toolbar, toolbarNext, toolbarTitle);
    }
    // Reports the first failed id by its package:type/entry name, raised as NullPointerException.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

}
