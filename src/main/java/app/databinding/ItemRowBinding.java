/*
 * Holds typed references to the views of the item_row layout: a LinearLayout root, four ImageViews
 * and two TextViews. inflate builds the view tree and hands its root to bind, which finds each
 * required child by ID and only then calls the private constructor, so a returned instance has
 * every field set. A missing child ends in a NullPointerException naming the first absent ID.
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

import androidx.viewbinding.ViewBindings;

public final class ItemRowBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView firstImage;

  @NonNull
  public final ImageView secondImage;

  @NonNull
  public final ImageView thirdImage;

  @NonNull
  public final TextView firstLabel;

  @NonNull
  public final TextView secondLabel;

  @NonNull
  public final ImageView imagechild1;

  private ItemRowBinding(@NonNull LinearLayout rootView, @NonNull ImageView firstImage,
      @NonNull ImageView secondImage, @NonNull ImageView thirdImage,
      @NonNull TextView firstLabel, @NonNull TextView secondLabel,
      @NonNull ImageView imagechild1) {
    this.rootView = rootView;
    this.firstImage = firstImage;
    this.secondImage = secondImage;
    this.thirdImage = thirdImage;
    this.firstLabel = firstLabel;
    this.secondLabel = secondLabel;
    this.imagechild1 = imagechild1;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemRowBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The parent is passed only so the inflater can build layout parameters for the root;
    // attaching is kept false here and done by the explicit addView below, so the root is added at
    // most once. When attachToParent is true, parent must be non-null or addView fails.
    View root = inflater.inflate(R.layout.item_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemRowBinding bind(@NonNull View rootView) {
    // Looks up each child view in order; the first one missing ends the lookup with its ID.
    int id;
    missingId: {
      id = R.id.item_first_image;
      ImageView firstImage = ViewBindings.findChildViewById(rootView, id);
      if (firstImage == null) {
        break missingId;
      }

      id = R.id.item_second_image;
      ImageView secondImage = ViewBindings.findChildViewById(rootView, id);
      if (secondImage == null) {
        break missingId;
      }

      id = R.id.item_third_image;
      ImageView thirdImage = ViewBindings.findChildViewById(rootView, id);
      if (thirdImage == null) {
        break missingId;
      }

      id = R.id.item_first_label;
      TextView firstLabel = ViewBindings.findChildViewById(rootView, id);
      if (firstLabel == null) {
        break missingId;
      }

      id = R.id.item_second_label;
      TextView secondLabel = ViewBindings.findChildViewById(rootView, id);
      if (secondLabel == null) {
        break missingId;
      }

      id = R.id.imagechild1;
      ImageView imagechild1 = ViewBindings.findChildViewById(rootView, id);
      if (imagechild1 == null) {
        break missingId;
      }

      // The root cast runs only after all six lookups succeed, so a root that is not a
      // LinearLayout raises ClassCastException only when every child is present.
      return new ItemRowBinding((LinearLayout) rootView, firstImage, secondImage, thirdImage,
          firstLabel, secondLabel, imagechild1);
    }
    // id still holds the ID of the lookup that broke out; for example, if item_third_image is
    // absent, id is R.id.item_third_image and the message ends with its full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
