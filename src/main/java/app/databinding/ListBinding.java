/*
 * Binds the list layout to typed fields: a ConstraintLayout root holding two row LinearLayouts,
 * three images, a title and subtitle, a RecyclerView, a Toolbar and the adViewContainer
 * LinearLayout. Callers go through inflate, which creates the tree and delegates to bind, or call
 * bind directly on a view they already inflated. bind checks ten child IDs in a fixed order and
 * constructs the holder only when all are present; otherwise it throws a NullPointerException
 * naming the first missing ID.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import androidx.viewbinding.ViewBindings;

public final class ListBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Bound to the view whose ID is header_row, the same ID that ProgressListBinding uses for its
   * headerRow field.
   */
  @NonNull
  public final LinearLayout firstRow;

  @NonNull
  public final ImageView firstImage;

  /**
   * Bound to the view whose ID is list_second_row.
   */
  @NonNull
  public final LinearLayout secondRow;

  @NonNull
  public final ImageView secondImage;

  @NonNull
  public final TextView title;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView subtitle;

  @NonNull
  public final LinearLayout adViewContainer;

  @NonNull
  public final ImageView fullimage1;

  private ListBinding(@NonNull ConstraintLayout rootView, @NonNull LinearLayout firstRow,
      @NonNull ImageView firstImage, @NonNull LinearLayout secondRow,
      @NonNull ImageView secondImage, @NonNull TextView title,
      @NonNull RecyclerView recyclerView, @NonNull Toolbar toolbar, @NonNull TextView subtitle,
      @NonNull LinearLayout adViewContainer, @NonNull ImageView fullimage1) {
    this.rootView = rootView;
    this.firstRow = firstRow;
    this.firstImage = firstImage;
    this.secondRow = secondRow;
    this.secondImage = secondImage;
    this.title = title;
    this.recyclerView = recyclerView;
    this.toolbar = toolbar;
    this.subtitle = subtitle;
    this.adViewContainer = adViewContainer;
    this.fullimage1 = fullimage1;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses a null parent and no attaching, so the root gets no parent-derived layout parameters
    // and stays detached until the caller adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Attach is always false in the inflater call. Attaching, if requested, happens in the next
    // step through addView, which needs a non-null parent.
    View root = inflater.inflate(R.layout.list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListBinding bind(@NonNull View rootView) {
    // Looks up each child view in order; the first one missing ends the lookup with its ID.
    int id;
    missingId: {
      id = R.id.header_row;
      // The generic lookup result is cast to the declared type here, so a view with this ID but
      // another class throws ClassCastException rather than reaching the null check.
      LinearLayout firstRow = ViewBindings.findChildViewById(rootView, id);
      if (firstRow == null) {
        break missingId;
      }

      id = R.id.first_image;
      ImageView firstImage = ViewBindings.findChildViewById(rootView, id);
      if (firstImage == null) {
        break missingId;
      }

      id = R.id.list_second_row;
      LinearLayout secondRow = ViewBindings.findChildViewById(rootView, id);
      if (secondRow == null) {
        break missingId;
      }

      id = R.id.second_image;
      ImageView secondImage = ViewBindings.findChildViewById(rootView, id);
      if (secondImage == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.recycler_view;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      // If both toolbar and subtitle are absent, the break happens here and the message names
      // toolbar, because the subtitle check never runs.
      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.subtitle;
      TextView subtitle = ViewBindings.findChildViewById(rootView, id);
      if (subtitle == null) {
        break missingId;
      }

      id = R.id.adViewContainer;
      LinearLayout adViewContainer = ViewBindings.findChildViewById(rootView, id);
      if (adViewContainer == null) {
        break missingId;
      }

      id = R.id.fullimage1;
      ImageView fullimage1 = ViewBindings.findChildViewById(rootView, id);
      if (fullimage1 == null) {
        break missingId;
      }

      // The ConstraintLayout cast is reached only after all ten lookups pass.
      return new ListBinding((ConstraintLayout) rootView, firstRow, firstImage, secondRow,
          secondImage, title, recyclerView, toolbar, subtitle, adViewContainer, fullimage1);
    }
    // Turns the numeric ID left in id into its package:type/name form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
