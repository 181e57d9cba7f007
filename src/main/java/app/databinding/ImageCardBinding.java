/*
 * Binds the image_card layout: a CardView root holding two images, two text views and a content
 * container. inflate takes a parent, inflates detached, attaches only on request and forwards the
 * root to bind. bind checks five children in a fixed order and builds the binding only when every
 * one is present. The card root is kept twice, as the private root and as the public cardRoot
 * field.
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
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBindings;

import com.rowdytools.R;
import com.rowdytools.ui.SquareImageView;

public final class ImageCardBinding {
  @NonNull
  private final CardView root;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final TextView titleView;

  @NonNull
  public final TextView subtitleView;

  @NonNull
  public final SquareImageView squareImage;

  @NonNull
  public final RelativeLayout contentContainer;

  @NonNull
  public final CardView cardRoot;

  private ImageCardBinding(@NonNull CardView root, @NonNull ImageView imageView,
      @NonNull TextView titleView, @NonNull TextView subtitleView,
      @NonNull SquareImageView squareImage, @NonNull RelativeLayout contentContainer,
      @NonNull CardView cardRoot) {
    this.root = root;
    this.imageView = imageView;
    this.titleView = titleView;
    this.subtitleView = subtitleView;
    this.squareImage = squareImage;
    this.contentContainer = contentContainer;
    this.cardRoot = cardRoot;
  }

  @NonNull
  public CardView getRoot() {
    return root;
  }

  @NonNull
  public static ImageCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // False keeps the return value the card itself rather than parent, which bind needs.
    View root = inflater.inflate(R.layout.image_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ImageCardBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Here id is set only inside each failing branch, which still leaves it assigned on every
      // break that reaches the message code.
      ImageView imageView = ViewBindings.findChildViewById(rootView, R.id.image_view);
      if (imageView == null) {
        id = R.id.image_view;
        break missingId;
      }

      TextView titleView = ViewBindings.findChildViewById(rootView, R.id.card_title);
      if (titleView == null) {
        id = R.id.card_title;
        break missingId;
      }

      TextView subtitleView = ViewBindings.findChildViewById(rootView, R.id.card_subtitle);
      if (subtitleView == null) {
        id = R.id.card_subtitle;
        break missingId;
      }

      // Found under the image_two id and cast to SquareImageView, so a plain ImageView with that
      // id would throw ClassCastException.
      SquareImageView squareImage = ViewBindings.findChildViewById(rootView, R.id.image_two);
      if (squareImage == null) {
        id = R.id.image_two;
        break missingId;
      }

      RelativeLayout contentContainer = ViewBindings.findChildViewById(rootView, R.id.card_content);
      if (contentContainer == null) {
        id = R.id.card_content;
        break missingId;
      }

      // Not looked up: this is the root cast to CardView, the same object getRoot() returns, so it
      // needs no null check.
      CardView cardRoot = (CardView) rootView;

      return new ImageCardBinding((CardView) rootView, imageView, titleView, subtitleView,
          squareImage, contentContainer, cardRoot);
    }
    // Only the first missing id in lookup order is named, even if several are absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
