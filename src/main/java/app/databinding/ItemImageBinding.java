/*
 * Binds item_image, a RelativeLayout root, to three looked-up children plus the root itself,
 * exposed as itemRoot. Only the three-argument inflate is offered, so callers always state the
 * parent and the attach choice. bind resolves the children in order and throws naming the first
 * absent id.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import app.R;

public final class ItemImageBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView itemImageAction;

  @NonNull
  public final TextView itemImageDate;

  @NonNull
  public final ImageView itemImageThumb;

  /**
   * Same instance as the root, unlike ItemButtonBinding, where itemRoot is a child found by id.
   */
  @NonNull
  public final RelativeLayout itemRoot;

  private ItemImageBinding(@NonNull RelativeLayout rootView, @NonNull ImageView itemImageAction,
      @NonNull TextView itemImageDate, @NonNull ImageView itemImageThumb,
      @NonNull RelativeLayout itemRoot) {
    this.rootView = rootView;
    this.itemImageAction = itemImageAction;
    this.itemImageDate = itemImageDate;
    this.itemImageThumb = itemImageThumb;
    this.itemRoot = itemRoot;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemImageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is told not to attach; addView does it when requested, so a true flag needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.item_image, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemImageBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing one is reported.
    int id;
    // For example, if itemImageDate is missing, id is R.id.itemImageDate at the break and
    // itemImageThumb is never searched.
    missingId: {
      id = R.id.itemImageAction;
      ImageView itemImageAction = ViewBindings.findChildViewById(rootView, id);
      if (itemImageAction == null) {
        break missingId;
      }

      id = R.id.itemImageDate;
      TextView itemImageDate = ViewBindings.findChildViewById(rootView, id);
      if (itemImageDate == null) {
        break missingId;
      }

      id = R.id.itemImageThumb;
      ImageView itemImageThumb = ViewBindings.findChildViewById(rootView, id);
      if (itemImageThumb == null) {
        break missingId;
      }

      // Taken by cast because findChildViewById searches only beneath the root. The cast runs
      // after the three lookups, so a missing child is reported before a wrong root type.
      RelativeLayout itemRoot = (RelativeLayout) rootView;

      // rootView and itemRoot both receive the same cast root.
      return new ItemImageBinding((RelativeLayout) rootView, itemImageAction, itemImageDate,
          itemImageThumb, itemRoot);
    }
    // Converts the failed id to its package:type/entry name for the NullPointerException message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
