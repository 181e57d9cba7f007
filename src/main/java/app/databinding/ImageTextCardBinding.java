/*
 * Binds the image_text_card layout, a RelativeLayout root with three images, two text views and a
 * right-hand container. inflate inflates detached, optionally attaches to parent, then calls bind.
 * bind resolves the children in a fixed order and stops at the first one missing, throwing with
 * its name. leftContainer is the root itself rather than a separate child, so it shares identity
 * with getRoot().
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

import com.rowdytools.R;

public final class ImageTextCardBinding {
  @NonNull
  private final RelativeLayout root;

  @NonNull
  public final ImageView imageOne;

  @NonNull
  public final TextView textView;

  @NonNull
  public final ImageView imageTwo;

  @NonNull
  public final ImageView imageThree;

  @NonNull
  public final RelativeLayout leftContainer;

  @NonNull
  public final RelativeLayout rightContainer;

  @NonNull
  public final TextView captionView;

  private ImageTextCardBinding(@NonNull RelativeLayout root, @NonNull ImageView imageOne,
      @NonNull TextView textView, @NonNull ImageView imageTwo, @NonNull ImageView imageThree,
      @NonNull RelativeLayout leftContainer, @NonNull RelativeLayout rightContainer,
      @NonNull TextView captionView) {
    this.root = root;
    this.imageOne = imageOne;
    this.textView = textView;
    this.imageTwo = imageTwo;
    this.imageThree = imageThree;
    this.leftContainer = leftContainer;
    this.rightContainer = rightContainer;
    this.captionView = captionView;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return root;
  }

  @NonNull
  public static ImageTextCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with false returns the layout's root, not parent, so bind gets the right view;
    // addView below does the attaching.
    View root = inflater.inflate(R.layout.image_text_card, parent, false);
    if (attachToParent) {
      // A null parent with attachToParent true fails here with a NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ImageTextCardBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Lookups run in field order. The first null sets id and breaks out, so later views are
      // never searched.
      ImageView imageOne = ViewBindings.findChildViewById(rootView, R.id.image_one);
      if (imageOne == null) {
        id = R.id.image_one;
        break missingId;
      }

      TextView textView = ViewBindings.findChildViewById(rootView, R.id.text_view);
      if (textView == null) {
        id = R.id.text_view;
        break missingId;
      }

      ImageView imageTwo = ViewBindings.findChildViewById(rootView, R.id.image_two);
      if (imageTwo == null) {
        id = R.id.image_two;
        break missingId;
      }

      ImageView imageThree = ViewBindings.findChildViewById(rootView, R.id.image_three);
      if (imageThree == null) {
        id = R.id.image_three;
        break missingId;
      }

      // The root cast to RelativeLayout, never null and never searched for. A root of another type
      // throws ClassCastException before the remaining lookups.
      RelativeLayout leftContainer = (RelativeLayout) rootView;

      RelativeLayout rightContainer = ViewBindings.findChildViewById(rootView, R.id.right_container);
      if (rightContainer == null) {
        id = R.id.right_container;
        break missingId;
      }

      TextView captionView = ViewBindings.findChildViewById(rootView, R.id.caption_view);
      if (captionView == null) {
        id = R.id.caption_view;
        break missingId;
      }

      // Reached only when every lookup succeeded; root and leftContainer receive the same object.
      return new ImageTextCardBinding((RelativeLayout) rootView, imageOne, textView, imageTwo,
          imageThree, leftContainer, rightContainer, captionView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
