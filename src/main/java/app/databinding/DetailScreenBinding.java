/*
 * Holds typed references to the views of the detail_screen layout so callers can reach them
 * without repeated lookups. inflate builds the hierarchy from R.layout.detail_screen, optionally
 * attaches it to a parent, and passes the new root to bind. bind resolves eleven child views by id
 * and hands them to the private constructor, so every instance has all its fields filled. If any
 * child is missing, bind throws instead of returning a partly filled binding.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.rowdytools.R;

public final class DetailScreenBinding {
  /**
   * The inflated root, kept private and exposed only through getRoot; bind casts it to
   * ConstraintLayout, so a layout with another root type fails there.
   */
  @NonNull
  private final ConstraintLayout root;

  @NonNull
  public final LinearLayout headerContainer;

  @NonNull
  public final RelativeLayout bodyContainer;

  @NonNull
  public final ImageView imageOne;

  @NonNull
  public final ImageView imageTwo;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final ImageView imageThree;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final ImageView imageFour;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView titleView;

  @NonNull
  public final ImageView imageFive;

  private DetailScreenBinding(@NonNull ConstraintLayout root,
      @NonNull LinearLayout headerContainer, @NonNull RelativeLayout bodyContainer,
      @NonNull ImageView imageOne, @NonNull ImageView imageTwo,
      @NonNull ProgressBar progressBar, @NonNull ImageView imageThree,
      @NonNull RecyclerView recyclerView, @NonNull ImageView imageFour, @NonNull Toolbar toolbar,
      @NonNull TextView titleView, @NonNull ImageView imageFive) {
    this.root = root;
    this.headerContainer = headerContainer;
    this.bodyContainer = bodyContainer;
    this.imageOne = imageOne;
    this.imageTwo = imageTwo;
    this.progressBar = progressBar;
    this.imageThree = imageThree;
    this.recyclerView = recyclerView;
    this.imageFour = imageFour;
    this.toolbar = toolbar;
    this.titleView = titleView;
    this.imageFive = imageFive;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }

  @NonNull
  public static DetailScreenBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a container and stays
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DetailScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false makes inflate return the new root rather than the parent, so bind always
    // receives the layout's own top view. Attaching is done separately below, and a non-null
    // parent still supplies layout params.
    View root = inflater.inflate(R.layout.detail_screen, parent, false);
    if (attachToParent) {
      // parent must be non-null whenever attachToParent is true, because addView is called on it
      // directly.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DetailScreenBinding bind(@NonNull View rootView) {
    int id;
    // Each step stores its id in id before searching. A break therefore leaves id holding the
    // first id that was not found, and no later id is checked, so only that one is reported.
    missingId: {
      id = R.id.header_container;
      // findChildViewById searches below rootView and returns null on no match. The result is cast
      // to the declared type, so a view of another class under this id throws ClassCastException.
      LinearLayout headerContainer = ViewBindings.findChildViewById(rootView, id);
      if (headerContainer == null) {
        break missingId;
      }

      id = R.id.body_container;
      RelativeLayout bodyContainer = ViewBindings.findChildViewById(rootView, id);
      if (bodyContainer == null) {
        break missingId;
      }

      id = R.id.detail_image_one;
      ImageView imageOne = ViewBindings.findChildViewById(rootView, id);
      if (imageOne == null) {
        break missingId;
      }

      id = R.id.detail_image_two;
      ImageView imageTwo = ViewBindings.findChildViewById(rootView, id);
      if (imageTwo == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.detail_image_three;
      ImageView imageThree = ViewBindings.findChildViewById(rootView, id);
      if (imageThree == null) {
        break missingId;
      }

      id = R.id.recycler_view;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.detail_image_four;
      ImageView imageFour = ViewBindings.findChildViewById(rootView, id);
      if (imageFour == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.title_view;
      TextView titleView = ViewBindings.findChildViewById(rootView, id);
      if (titleView == null) {
        break missingId;
      }

      id = R.id.detail_image_five;
      ImageView imageFive = ViewBindings.findChildViewById(rootView, id);
      if (imageFive == null) {
        break missingId;
      }

      // Reached only when all eleven lookups succeeded.
      return new DetailScreenBinding((ConstraintLayout) rootView, headerContainer, bodyContainer,
          imageOne, imageTwo, progressBar, imageThree, recyclerView, imageFour, toolbar, titleView,
          imageFive);
    }
    // getResourceName turns the numeric id into its full resource name for the message, e.g. the
    // toolbar id becomes a name ending in id/toolbar.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
