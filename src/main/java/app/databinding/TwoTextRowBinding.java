/*
 * Binds the two_text_row layout, a RelativeLayout root holding a nested RelativeLayout, a title, a
 * subtitle and an ad container. inflate creates the row, optionally attaches it, and calls bind.
 * bind resolves four children in order and builds the binding only when all are found. The public
 * rootView field is a looked-up child, distinct from the private root returned by getRoot().
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.rowdytools.R;

public final class TwoTextRowBinding {
  @NonNull
  private final RelativeLayout root;

  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final TextView titleView;

  @NonNull
  public final TextView subtitleView;

  @NonNull
  public final RelativeLayout adContainer;

  private TwoTextRowBinding(@NonNull RelativeLayout root, @NonNull RelativeLayout rootView,
      @NonNull TextView titleView, @NonNull TextView subtitleView,
      @NonNull RelativeLayout adContainer) {
    this.root = root;
    this.rootView = rootView;
    this.titleView = titleView;
    this.subtitleView = subtitleView;
    this.adContainer = adContainer;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return root;
  }

  @NonNull
  public static TwoTextRowBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent: the row gets no container layout params and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TwoTextRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // False keeps the returned view the row root for bind; parent only supplies layout params.
    View root = inflater.inflate(R.layout.two_text_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TwoTextRowBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.root_view;
      // findChildViewById searches below rootView, so this is a descendant with the root_view id,
      // never the root itself.
      RelativeLayout rootView2 = ViewBindings.findChildViewById(rootView, id);
      if (rootView2 == null) {
        break missingId;
      }

      // The title is found under row_title; as elsewhere, id is stored first so a break names it.
      id = R.id.row_title;
      TextView titleView = ViewBindings.findChildViewById(rootView, id);
      if (titleView == null) {
        break missingId;
      }

      id = R.id.subtitle_view;
      TextView subtitleView = ViewBindings.findChildViewById(rootView, id);
      if (subtitleView == null) {
        break missingId;
      }

      id = R.id.ad_container;
      RelativeLayout adContainer = ViewBindings.findChildViewById(rootView, id);
      if (adContainer == null) {
        break missingId;
      }

      // The cast root goes to root, and the found child goes to the public rootView field.
      return new TwoTextRowBinding((RelativeLayout) rootView, rootView2, titleView, subtitleView,
          adContainer);
    }
    // Turns the first failing id into its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
