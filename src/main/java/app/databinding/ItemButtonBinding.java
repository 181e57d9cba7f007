/*
 * Binds item_button, a LinearLayout root, to four typed children. inflate builds the tree and bind
 * resolves the children in a fixed order. The holder is constructed only when all four exist;
 * otherwise bind throws, naming the first missing id.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import app.R;

public final class ItemButtonBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * This is a RelativeLayout found by id beneath the LinearLayout root, not the root itself. In
   * ItemImageBinding, by contrast, itemRoot is the root.
   */
  @NonNull
  public final RelativeLayout itemRoot;

  @NonNull
  public final Button itemSelect;

  @NonNull
  public final TextView itemSubtitle;

  @NonNull
  public final TextView itemTitle;

  private ItemButtonBinding(@NonNull LinearLayout rootView, @NonNull RelativeLayout itemRoot,
      @NonNull Button itemSelect, @NonNull TextView itemSubtitle, @NonNull TextView itemTitle) {
    this.rootView = rootView;
    this.itemRoot = itemRoot;
    this.itemSelect = itemSelect;
    this.itemSubtitle = itemSubtitle;
    this.itemTitle = itemTitle;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemButtonBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent and no attach, so layout params from the XML root are not applied to any
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemButtonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach; addView does it when requested, which needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.item_button, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemButtonBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing one is reported.
    int id;
    // For example, if itemSubtitle is missing, id is R.id.itemSubtitle at the break and itemTitle
    // is never searched.
    missingId: {
      id = R.id.itemRoot;
      RelativeLayout itemRoot = ViewBindings.findChildViewById(rootView, id);
      if (itemRoot == null) {
        break missingId;
      }

      id = R.id.itemSelect;
      Button itemSelect = ViewBindings.findChildViewById(rootView, id);
      if (itemSelect == null) {
        break missingId;
      }

      id = R.id.itemSubtitle;
      TextView itemSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (itemSubtitle == null) {
        break missingId;
      }

      id = R.id.itemTitle;
      TextView itemTitle = ViewBindings.findChildViewById(rootView, id);
      if (itemTitle == null) {
        break missingId;
      }

      // The LinearLayout cast happens only after all four children are found.
      return new ItemButtonBinding((LinearLayout) rootView, itemRoot, itemSelect, itemSubtitle,
          itemTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
