/*
 * Binds the tile layout, whose root is a SquareRelativeLayout, to two SquareImageViews, three
 * ImageViews and an overlay field that refers to the root itself. inflate builds the tree and
 * hands it to bind, which looks up five child IDs in order and constructs the holder only if all
 * of them are found. A missing ID ends in a NullPointerException carrying its resource name.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.rowdytools.ui.SquareImageView;
import com.rowdytools.ui.SquareRelativeLayout;

import androidx.viewbinding.ViewBindings;

public final class SquareTileBinding {
  @NonNull
  private final SquareRelativeLayout rootView;

  @NonNull
  public final SquareImageView firstImage;

  @NonNull
  public final SquareImageView secondImage;

  @NonNull
  public final ImageView thirdImage;

  @NonNull
  public final ImageView fourthImage;

  /**
   * Refers to the same object as rootView, since bind fills both from the root view passed in.
   */
  @NonNull
  public final SquareRelativeLayout overlay;

  @NonNull
  public final ImageView fifthImage;

  private SquareTileBinding(@NonNull SquareRelativeLayout rootView,
      @NonNull SquareImageView firstImage, @NonNull SquareImageView secondImage,
      @NonNull ImageView thirdImage, @NonNull ImageView fourthImage,
      @NonNull SquareRelativeLayout overlay, @NonNull ImageView fifthImage) {
    this.rootView = rootView;
    this.firstImage = firstImage;
    this.secondImage = secondImage;
    this.thirdImage = thirdImage;
    this.fourthImage = fourthImage;
    this.overlay = overlay;
    this.fifthImage = fifthImage;
  }

  @NonNull
  public SquareRelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SquareTileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout parameters here. Attaching happens through addView below and
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.tile, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SquareTileBinding bind(@NonNull View rootView) {
    // Looks up each child view in order; the first one missing ends the lookup with its ID.
    int id;
    missingId: {
      id = R.id.tile_first_image;
      SquareImageView firstImage = ViewBindings.findChildViewById(rootView, id);
      if (firstImage == null) {
        break missingId;
      }

      id = R.id.tile_second_image;
      SquareImageView secondImage = ViewBindings.findChildViewById(rootView, id);
      if (secondImage == null) {
        break missingId;
      }

      id = R.id.tile_third_image;
      ImageView thirdImage = ViewBindings.findChildViewById(rootView, id);
      if (thirdImage == null) {
        break missingId;
      }

      id = R.id.tile_fourth_image;
      ImageView fourthImage = ViewBindings.findChildViewById(rootView, id);
      if (fourthImage == null) {
        break missingId;
      }

      // The root view itself is also exposed as the overlay.
      SquareRelativeLayout overlay = (SquareRelativeLayout) rootView;

      // The root cast above runs before this lookup, so a root that is not a SquareRelativeLayout
      // throws ClassCastException even when tile_fifth_image is missing. The overlay needs no ID
      // check of its own.
      id = R.id.tile_fifth_image;
      ImageView fifthImage = ViewBindings.findChildViewById(rootView, id);
      if (fifthImage == null) {
        break missingId;
      }

      // rootView is cast again to the same type, so this cast cannot fail once the overlay cast
      // has passed.
      return new SquareTileBinding((SquareRelativeLayout) rootView, firstImage, secondImage,
          thirdImage, fourthImage, overlay, fifthImage);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
