/*
 * Binds item_detail, a LinearLayout root, to five typed children. inflate creates the tree and
 * bind resolves each id in order, building the holder only when all are found. Three fields reuse
 * ids that ItemButtonBinding also reads: the badge, select and subtitle fields are filled from
 * R.id.itemRoot, R.id.itemSelect and R.id.itemSubtitle. Those ids must therefore exist in
 * item_detail as well.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import app.R;

public final class ItemDetailBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Filled from R.id.itemRoot and typed RelativeLayout. A view with that id of another type throws
   * ClassCastException at the assignment in bind.
   */
  @NonNull
  public final RelativeLayout itemDetailBadge;

  @NonNull
  public final ImageView itemDetailImage;

  @NonNull
  public final Button itemDetailSelect;

  @NonNull
  public final TextView itemDetailSubtitle;

  @NonNull
  public final TextView itemDetailTitle;

  private ItemDetailBinding(@NonNull LinearLayout rootView,
      @NonNull RelativeLayout itemDetailBadge, @NonNull ImageView itemDetailImage,
      @NonNull Button itemDetailSelect, @NonNull TextView itemDetailSubtitle,
      @NonNull TextView itemDetailTitle) {
    this.rootView = rootView;
    this.itemDetailBadge = itemDetailBadge;
    this.itemDetailImage = itemDetailImage;
    this.itemDetailSelect = itemDetailSelect;
    this.itemDetailSubtitle = itemDetailSubtitle;
    this.itemDetailTitle = itemDetailTitle;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemDetailBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses a null parent and no attach; the caller places the returned root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is done by addView rather than by the inflater, so a true flag requires a non-null
    // parent.
    View root = inflater.inflate(R.layout.item_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemDetailBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing one is reported.
    int id;
    // For example, if itemDetailImage is absent, the break leaves id at R.id.itemDetailImage, and
    // the select, subtitle and title ids are never searched.
    missingId: {
      id = R.id.itemRoot;
      RelativeLayout itemDetailBadge = ViewBindings.findChildViewById(rootView, id);
      if (itemDetailBadge == null) {
        break missingId;
      }

      id = R.id.itemDetailImage;
      ImageView itemDetailImage = ViewBindings.findChildViewById(rootView, id);
      if (itemDetailImage == null) {
        break missingId;
      }

      id = R.id.itemSelect;
      Button itemDetailSelect = ViewBindings.findChildViewById(rootView, id);
      if (itemDetailSelect == null) {
        break missingId;
      }

      id = R.id.itemSubtitle;
      TextView itemDetailSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (itemDetailSubtitle == null) {
        break missingId;
      }

      id = R.id.itemDetailTitle;
      TextView itemDetailTitle = ViewBindings.findChildViewById(rootView, id);
      if (itemDetailTitle == null) {
        break missingId;
      }

      // The root is cast to LinearLayout only after all five lookups succeed, so a missing child
      // is reported before a wrong root type.
      return new ItemDetailBinding((LinearLayout) rootView, itemDetailBadge, itemDetailImage,
          itemDetailSelect, itemDetailSubtitle, itemDetailTitle);
    }
    // Builds the message from the package:type/entry name of the failed id and raises it as
    // NullPointerException.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
