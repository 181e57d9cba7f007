/*
 * Binds item_header, a LinearLayout root, to fourteen typed children, several read from ids whose
 * names differ from the fields. inflate creates the tree and passes it to bind. bind resolves each
 * id in a fixed order and constructs the holder only when every lookup succeeds. Otherwise it
 * throws, naming the first id in that order that was not found.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBindings;

import app.R;

public final class ItemHeaderBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Filled from R.id.container and typed LinearLayout.
   */
  @NonNull
  public final LinearLayout itemButton;

  @NonNull
  public final TextView itemButtonText;

  /**
   * Read from R.id.itemDateText, the same id FormSectionBinding reads into editItemLayout2.
   */
  @NonNull
  public final LinearLayout itemDateText;

  @NonNull
  public final ImageView itemHeaderProfile;

  @NonNull
  public final TextView itemText1;

  /**
   * Filled from R.id.itemSubtitle, whereas itemText1 comes from its own id.
   */
  @NonNull
  public final TextView itemText2;

  /**
   * Filled from R.id.toolbar.
   */
  @NonNull
  public final Toolbar itemToolbar;

  /**
   * Filled from R.id.toolbarNext, unlike FormSectionBinding's next, which uses R.id.next.
   */
  @NonNull
  public final TextView next;

  @NonNull
  public final TextView caption;

  @NonNull
  public final TextView second;

  @NonNull
  public final TextView first;

  @NonNull
  public final TextView label;

  @NonNull
  public final ImageView loadingImg;

  @NonNull
  public final LinearLayout adViewContainer;

  /**
   * Private and positional. Many parameters are TextView, so the argument order in bind must match
   * this list exactly, or fields are silently exchanged.
   */
  private ItemHeaderBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout itemButton,
      @NonNull TextView itemButtonText, @NonNull LinearLayout itemDateText,
      @NonNull ImageView itemHeaderProfile, @NonNull TextView itemText1,
      @NonNull TextView itemText2, @NonNull Toolbar itemToolbar, @NonNull TextView next,
      @NonNull TextView caption, @NonNull TextView second, @NonNull TextView first,
      @NonNull TextView label, @NonNull ImageView loadingImg,
      @NonNull LinearLayout adViewContainer) {
    this.rootView = rootView;
    this.itemButton = itemButton;
    this.itemButtonText = itemButtonText;
    this.itemDateText = itemDateText;
    this.itemHeaderProfile = itemHeaderProfile;
    this.itemText1 = itemText1;
    this.itemText2 = itemText2;
    this.itemToolbar = itemToolbar;
    this.next = next;
    this.caption = caption;
    this.second = second;
    this.first = first;
    this.label = label;
    this.loadingImg = loadingImg;
    this.adViewContainer = adViewContainer;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent and no attach.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches; addView does it when asked, which needs a non-null parent.
    View root = inflater.inflate(R.layout.item_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemHeaderBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing one is reported.
    int id;
    // After a break, id names the first failed lookup. For example, with caption and label both
    // absent, only caption is reported.
    missingId: {
      id = R.id.container;
      LinearLayout itemButton = ViewBindings.findChildViewById(rootView, id);
      if (itemButton == null) {
        break missingId;
      }

      id = R.id.itemButtonText;
      TextView itemButtonText = ViewBindings.findChildViewById(rootView, id);
      if (itemButtonText == null) {
        break missingId;
      }

      id = R.id.itemDateText;
      LinearLayout itemDateText = ViewBindings.findChildViewById(rootView, id);
      if (itemDateText == null) {
        break missingId;
      }

      id = R.id.itemHeaderProfile;
      ImageView itemHeaderProfile = ViewBindings.findChildViewById(rootView, id);
      if (itemHeaderProfile == null) {
        break missingId;
      }

      id = R.id.itemText1;
      TextView itemText1 = ViewBindings.findChildViewById(rootView, id);
      if (itemText1 == null) {
        break missingId;
      }

      id = R.id.itemSubtitle;
      TextView itemText2 = ViewBindings.findChildViewById(rootView, id);
      if (itemText2 == null) {
        break missingId;
      }

      id = R.id.toolbar;
      androidx.appcompat.widget.Toolbar itemToolbar = ViewBindings.findChildViewById(rootView, id);
      if (itemToolbar == null) {
        break missingId;
      }

      id = R.id.toolbarNext;
      TextView next = ViewBindings.findChildViewById(rootView, id);
      if (next == null) {
        break missingId;
      }

      id = R.id.caption;
      TextView caption = ViewBindings.findChildViewById(rootView, id);
      if (caption == null) {
        break missingId;
      }

      // second is searched before first, so when both are absent the error names R.id.second.
      id = R.id.second;
      TextView second = ViewBindings.findChildViewById(rootView, id);
      if (second == null) {
        break missingId;
      }

      id = R.id.first;
      TextView first = ViewBindings.findChildViewById(rootView, id);
      if (first == null) {
        break missingId;
      }

      id = R.id.label;
      TextView label = ViewBindings.findChildViewById(rootView, id);
      if (label == null) {
        break missingId;
      }

      id = R.id.loadingImg;
      ImageView loadingImg = ViewBindings.findChildViewById(rootView, id);
      if (loadingImg == null) {
        break missingId;
      }

      id = R.id.adViewContainer;
      LinearLayout adViewContainer = ViewBindings.findChildViewById(rootView, id);
      if (adViewContainer == null) {
        break missingId;
      }

      // The root is cast only after all fourteen children are found.
      return new ItemHeaderBinding((LinearLayout) rootView, itemButton, itemButtonText,
          itemDateText, itemHeaderProfile, itemText1, itemText2, itemToolbar, next, caption, second,
          first, label, loadingImg, adViewContainer);
    }
    // The exception type is NullPointerException, carrying the id's package:type/entry name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
