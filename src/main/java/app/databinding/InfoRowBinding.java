/*
 * Binds the info_row layout, a LinearLayout root with a label, a value, a details container and a
 * footer. inflate creates and optionally attaches the row, then calls bind. bind looks up the four
 * children in order and constructs the binding only when all are found; otherwise it throws,
 * naming the first missing id.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.rowdytools.R;

public final class InfoRowBinding {
  @NonNull
  private final LinearLayout root;

  @NonNull
  public final TextView labelView;

  @NonNull
  public final TextView valueView;

  @NonNull
  public final LinearLayout detailsContainer;

  @NonNull
  public final TextView footerView;

  private InfoRowBinding(@NonNull LinearLayout root, @NonNull TextView labelView,
      @NonNull TextView valueView, @NonNull LinearLayout detailsContainer,
      @NonNull TextView footerView) {
    this.root = root;
    this.labelView = labelView;
    this.valueView = valueView;
    this.detailsContainer = detailsContainer;
    this.footerView = footerView;
  }

  @NonNull
  public LinearLayout getRoot() {
    return root;
  }

  @NonNull
  public static InfoRowBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the row is built without container layout params and left unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static InfoRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // False keeps the returned view the row root; passing parent only supplies layout params.
    View root = inflater.inflate(R.layout.info_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static InfoRowBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // id is set before each lookup, so when a break leaves the block it names the view that
      // failed.
      id = R.id.label_view;
      TextView labelView = ViewBindings.findChildViewById(rootView, id);
      if (labelView == null) {
        break missingId;
      }

      id = R.id.value_view;
      TextView valueView = ViewBindings.findChildViewById(rootView, id);
      if (valueView == null) {
        break missingId;
      }

      id = R.id.details_container;
      LinearLayout detailsContainer = ViewBindings.findChildViewById(rootView, id);
      if (detailsContainer == null) {
        break missingId;
      }

      id = R.id.footer_view;
      TextView footerView = ViewBindings.findChildViewById(rootView, id);
      if (footerView == null) {
        break missingId;
      }

      // The root cast requires a LinearLayout at the top of the layout.
      return new InfoRowBinding((LinearLayout) rootView, labelView, valueView, detailsContainer,
          footerView);
    }
    // Resolves the failing id to its resource name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
