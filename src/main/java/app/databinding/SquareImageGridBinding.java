/*
 * Binds the square_image_grid layout, a SquareRelativeLayout root holding two square images and
 * three plain images. inflate inflates detached, optionally attaches to parent, and passes the
 * root to bind. bind resolves the five images in order and builds the binding only when all are
 * present. overlayContainer is the root itself, so it is the same object getRoot() returns.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.rowdytools.R;
import com.rowdytools.ui.SquareImageView;
import com.rowdytools.ui.SquareRelativeLayout;

public final class SquareImageGridBinding {
  @NonNull
  private final SquareRelativeLayout root;

  @NonNull
  public final SquareImageView imageOne;

  @NonNull
  public final SquareImageView imageTwo;

  @NonNull
  public final ImageView imageThree;

  @NonNull
  public final ImageView imageFour;

  @NonNull
  public final SquareRelativeLayout overlayContainer;

  @NonNull
  public final ImageView imageFive;

  private SquareImageGridBinding(@NonNull SquareRelativeLayout root,
      @NonNull SquareImageView imageOne, @NonNull SquareImageView imageTwo,
      @NonNull ImageView imageThree, @NonNull ImageView imageFour,
      @NonNull SquareRelativeLayout overlayContainer, @NonNull ImageView imageFive) {
    this.root = root;
    this.imageOne = imageOne;
    this.imageTwo = imageTwo;
    this.imageThree = imageThree;
    this.imageFour = imageFour;
    this.overlayContainer = overlayContainer;
    this.imageFive = imageFive;
  }

  @NonNull
  public SquareRelativeLayout getRoot() {
    return root;
  }

  @NonNull
  public static SquareImageGridBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // False makes inflate return the grid root rather than parent, which is what bind expects.
    View root = inflater.inflate(R.layout.square_image_grid, parent, false);
    if (attachToParent) {
      // Requires parent to be non-null when attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SquareImageGridBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Cast to SquareImageView, so a plain ImageView under image_one would throw
      // ClassCastException. On null, id is set and the block is left with no later lookups.
      SquareImageView imageOne = ViewBindings.findChildViewById(rootView, R.id.image_one);
      if (imageOne == null) {
        id = R.id.image_one;
        break missingId;
      }

      SquareImageView imageTwo = ViewBindings.findChildViewById(rootView, R.id.image_two);
      if (imageTwo == null) {
        id = R.id.image_two;
        break missingId;
      }

      ImageView imageThree = ViewBindings.findChildViewById(rootView, R.id.image_three);
      if (imageThree == null) {
        id = R.id.image_three;
        break missingId;
      }

      ImageView imageFour = ViewBindings.findChildViewById(rootView, R.id.image_four);
      if (imageFour == null) {
        id = R.id.image_four;
        break missingId;
      }

      // Not a lookup: the root cast to SquareRelativeLayout, never null, so it needs no check.
      SquareRelativeLayout overlayContainer = (SquareRelativeLayout) rootView;

      ImageView imageFive = ViewBindings.findChildViewById(rootView, R.id.image_five);
      if (imageFive == null) {
        id = R.id.image_five;
        break missingId;
      }

      // Reached only when all five images were found; root and overlayContainer get the same
      // object.
      return new SquareImageGridBinding((SquareRelativeLayout) rootView, imageOne, imageTwo,
          imageThree, imageFour, overlayContainer, imageFive);
    }
    // Names only the first missing image id in lookup order.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
