/*
 * Binds the loading_state layout, a LinearLayout root holding a Lottie animation, a content
 * container, a title, a second container, a progress bar and a message text. inflate creates it,
 * optionally attaches it to parent, and calls bind. bind resolves the six children in order and
 * builds the binding only when all are present. Several fields are looked up under ids whose names
 * differ from the field names, so the mapping is set by bind, not by matching names.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;
import com.rowdytools.R;

public final class LoadingStateBinding {
  @NonNull
  private final LinearLayout root;

  @NonNull
  public final LottieAnimationView animationView;

  @NonNull
  public final RelativeLayout contentContainer;

  @NonNull
  public final TextView titleView;

  @NonNull
  public final LinearLayout actionsContainer;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView messageView;

  private LoadingStateBinding(@NonNull LinearLayout root,
      @NonNull LottieAnimationView animationView, @NonNull RelativeLayout contentContainer,
      @NonNull TextView titleView, @NonNull LinearLayout actionsContainer,
      @NonNull ProgressBar progressBar, @NonNull TextView messageView) {
    this.root = root;
    this.animationView = animationView;
    this.contentContainer = contentContainer;
    this.titleView = titleView;
    this.actionsContainer = actionsContainer;
    this.progressBar = progressBar;
    this.messageView = messageView;
  }

  @NonNull
  public LinearLayout getRoot() {
    return root;
  }

  @NonNull
  public static LoadingStateBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so no container layout params are applied and the view stays
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LoadingStateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // False keeps the loading_state root as the return value handed to bind.
    View root = inflater.inflate(R.layout.loading_state, parent, false);
    if (attachToParent) {
      // Needs a non-null parent when attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LoadingStateBinding bind(@NonNull View rootView) {
    int id;
    // Each id is set before its lookup, so a break reports the first view not found.
    missingId: {
      id = R.id.animation_view;
      // The animation view must be a LottieAnimationView; another class under this id throws
      // ClassCastException on assignment.
      LottieAnimationView animationView = ViewBindings.findChildViewById(rootView, id);
      if (animationView == null) {
        break missingId;
      }

      id = R.id.content_container;
      RelativeLayout contentContainer = ViewBindings.findChildViewById(rootView, id);
      if (contentContainer == null) {
        break missingId;
      }

      id = R.id.loading_title;
      TextView titleView = ViewBindings.findChildViewById(rootView, id);
      if (titleView == null) {
        break missingId;
      }

      // actionsContainer is resolved from the details_container id and must be a LinearLayout.
      id = R.id.details_container;
      LinearLayout actionsContainer = ViewBindings.findChildViewById(rootView, id);
      if (actionsContainer == null) {
        break missingId;
      }

      // The progress bar comes from loading_progress, not the progress_bar id used elsewhere.
      id = R.id.loading_progress;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      // messageView is resolved from the footer_view id.
      id = R.id.footer_view;
      TextView messageView = ViewBindings.findChildViewById(rootView, id);
      if (messageView == null) {
        break missingId;
      }

      // Built only after all six views were found; the root must be a LinearLayout.
      return new LoadingStateBinding((LinearLayout) rootView, animationView, contentContainer,
          titleView, actionsContainer, progressBar, messageView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
