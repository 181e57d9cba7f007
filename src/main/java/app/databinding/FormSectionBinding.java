/*
 * Binds form_section, a LinearLayout root, into one immutable holder of twenty-two public view
 * fields. The inflate overloads create the tree and pass it to bind. bind walks the ids in a fixed
 * order, takes the root itself by cast partway through, and calls the 23-argument constructor only
 * when every lookup has returned a view. Otherwise it throws NullPointerException naming the first
 * id that was not found.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBindings;

import app.R;

/**
 * Holds the views of form_section. Several fields come from IDs with other names: editItemBanner
 * from container, editItemBannerText from bannerText, editItemLayout2 from itemDateText,
 * editItemToolbar from toolbar. The root is passed both as rootView and as editItemRoot.
 * The PIN pad screens (kk.lock.PinPadActivity and its subclasses) use the fields from banner on,
 * as the login and the PIN change screens share this layout.
 */
public final class FormSectionBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * R.id.container is bound as a LinearLayout here and in ItemHeaderBinding, but as a
   * RelativeLayout in RecyclerLayoutBinding. The id is shared, and each layout's own view decides
   * whether the typed assignment in bind succeeds.
   */
  @NonNull
  public final LinearLayout editItemBanner;

  @NonNull
  public final LinearLayout editItemBannerLeft;

  @NonNull
  public final TextView editItemBannerText;

  @NonNull
  public final LinearLayout editItemLayout1;

  @NonNull
  public final LinearLayout editItemLayout2;

  @NonNull
  public final ImageView editItemDelete;

  @NonNull
  public final RelativeLayout editItemBannerRight;

  /**
   * This field is the root view itself, so it can never be null and no lookup guards it.
   */
  @NonNull
  public final LinearLayout editItemRoot;

  @NonNull
  public final RelativeLayout editItemSeek;

  @NonNull
  public final RelativeLayout editItemSeek2;

  @NonNull
  public final LinearLayout editItemLayout4;

  @NonNull
  public final Toolbar editItemToolbar;

  @NonNull
  public final LinearLayout editItemFooter;

  /**
   * Looked up under R.id.next, unlike the next field in ItemHeaderBinding, which comes from
   * R.id.toolbarNext.
   */
  @NonNull
  public final TextView next;

  @NonNull
  public final RelativeLayout banner;

  @NonNull
  public final LinearLayout passcodeDisplay;

  @NonNull
  public final TextView passcodeTitle;

  @NonNull
  public final TextView doneButton;

  @NonNull
  public final LinearLayout unlockOptions;

  @NonNull
  public final RelativeLayout loadingDivision;

  @NonNull
  public final RelativeLayout loginUiDivision;

  @NonNull
  public final LinearLayout adViewContainer;

  /**
   * Private, so only bind creates instances and every reference stored here has already passed its
   * lookup and type check.
   */
  private FormSectionBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout editItemBanner,
      @NonNull LinearLayout editItemBannerLeft, @NonNull TextView editItemBannerText,
      @NonNull LinearLayout editItemLayout1, @NonNull LinearLayout editItemLayout2,
      @NonNull ImageView editItemDelete, @NonNull RelativeLayout editItemBannerRight,
      @NonNull LinearLayout editItemRoot, @NonNull RelativeLayout editItemSeek,
      @NonNull RelativeLayout editItemSeek2, @NonNull LinearLayout editItemLayout4,
      @NonNull Toolbar editItemToolbar, @NonNull LinearLayout editItemFooter,
      @NonNull TextView next, @NonNull RelativeLayout banner,
      @NonNull LinearLayout passcodeDisplay, @NonNull TextView passcodeTitle,
      @NonNull TextView doneButton, @NonNull LinearLayout unlockOptions,
      @NonNull RelativeLayout loadingDivision, @NonNull RelativeLayout loginUiDivision,
      @NonNull LinearLayout adViewContainer) {
    this.rootView = rootView;
    this.editItemBanner = editItemBanner;
    this.editItemBannerLeft = editItemBannerLeft;
    this.editItemBannerText = editItemBannerText;
    this.editItemLayout1 = editItemLayout1;
    this.editItemLayout2 = editItemLayout2;
    this.editItemDelete = editItemDelete;
    this.editItemBannerRight = editItemBannerRight;
    this.editItemRoot = editItemRoot;
    this.editItemSeek = editItemSeek;
    this.editItemSeek2 = editItemSeek2;
    this.editItemLayout4 = editItemLayout4;
    this.editItemToolbar = editItemToolbar;
    this.editItemFooter = editItemFooter;
    this.next = next;
    this.banner = banner;
    this.passcodeDisplay = passcodeDisplay;
    this.passcodeTitle = passcodeTitle;
    this.doneButton = doneButton;
    this.unlockOptions = unlockOptions;
    this.loadingDivision = loadingDivision;
    this.loginUiDivision = loginUiDivision;
    this.adViewContainer = adViewContainer;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates detached; the caller must add getRoot() to a window or container itself.
   */
  @NonNull
  public static FormSectionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FormSectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater always gets false and the view is added by hand, so bind receives the inflated
    // LinearLayout and not the parent. A true flag needs a non-null parent, or addView throws.
    View root = inflater.inflate(R.layout.form_section, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FormSectionBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing one is reported.
    int id;
    // After a break, id is the last id assigned. For example, if both passcodeTitle and
    // adViewContainer are absent, only passcodeTitle is named, because the search stops there.
    missingId: {
      id = R.id.container;
      LinearLayout editItemBanner = ViewBindings.findChildViewById(rootView, id);
      if (editItemBanner == null) {
        break missingId;
      }

      id = R.id.editItemBannerLeft;
      LinearLayout editItemBannerLeft = ViewBindings.findChildViewById(rootView, id);
      if (editItemBannerLeft == null) {
        break missingId;
      }

      id = R.id.bannerText;
      TextView editItemBannerText = ViewBindings.findChildViewById(rootView, id);
      if (editItemBannerText == null) {
        break missingId;
      }

      id = R.id.editItemLayout1;
      LinearLayout editItemLayout1 = ViewBindings.findChildViewById(rootView, id);
      if (editItemLayout1 == null) {
        break missingId;
      }

      id = R.id.itemDateText;
      LinearLayout editItemLayout2 = ViewBindings.findChildViewById(rootView, id);
      if (editItemLayout2 == null) {
        break missingId;
      }

      id = R.id.editItemDelete;
      ImageView editItemDelete = ViewBindings.findChildViewById(rootView, id);
      if (editItemDelete == null) {
        break missingId;
      }

      id = R.id.editItemBannerRight;
      RelativeLayout editItemBannerRight = ViewBindings.findChildViewById(rootView, id);
      if (editItemBannerRight == null) {
        break missingId;
      }

      // findChildViewById searches only beneath the root, so the root is read by cast instead.
      // This cast runs before the remaining lookups, so a root that is not a LinearLayout throws
      // ClassCastException even when a later child such as next is also missing.
      LinearLayout editItemRoot = (LinearLayout) rootView;

      id = R.id.editItemSeek;
      RelativeLayout editItemSeek = ViewBindings.findChildViewById(rootView, id);
      if (editItemSeek == null) {
        break missingId;
      }

      id = R.id.editItemSeek2;
      RelativeLayout editItemSeek2 = ViewBindings.findChildViewById(rootView, id);
      if (editItemSeek2 == null) {
        break missingId;
      }

      id = R.id.editItemLayout4;
      LinearLayout editItemLayout4 = ViewBindings.findChildViewById(rootView, id);
      if (editItemLayout4 == null) {
        break missingId;
      }

      id = R.id.toolbar;
      androidx.appcompat.widget.Toolbar editItemToolbar = ViewBindings.findChildViewById(rootView, id);
      if (editItemToolbar == null) {
        break missingId;
      }

      id = R.id.editItemFooter;
      LinearLayout editItemFooter = ViewBindings.findChildViewById(rootView, id);
      if (editItemFooter == null) {
        break missingId;
      }

      // In this layout the id and the field share the name next.
      id = R.id.next;
      TextView next = ViewBindings.findChildViewById(rootView, id);
      if (next == null) {
        break missingId;
      }

      id = R.id.banner;
      RelativeLayout banner = ViewBindings.findChildViewById(rootView, id);
      if (banner == null) {
        break missingId;
      }

      id = R.id.passcodeDisplay;
      LinearLayout passcodeDisplay = ViewBindings.findChildViewById(rootView, id);
      if (passcodeDisplay == null) {
        break missingId;
      }

      id = R.id.passcodeTitle;
      TextView passcodeTitle = ViewBindings.findChildViewById(rootView, id);
      if (passcodeTitle == null) {
        break missingId;
      }

      id = R.id.doneButton;
      TextView doneButton = ViewBindings.findChildViewById(rootView, id);
      if (doneButton == null) {
        break missingId;
      }

      id = R.id.unlockOptions;
      LinearLayout unlockOptions = ViewBindings.findChildViewById(rootView, id);
      if (unlockOptions == null) {
        break missingId;
      }

      id = R.id.loadingDivision;
      RelativeLayout loadingDivision = ViewBindings.findChildViewById(rootView, id);
      if (loadingDivision == null) {
        break missingId;
      }

      id = R.id.loginUiDivision;
      RelativeLayout loginUiDivision = ViewBindings.findChildViewById(rootView, id);
      if (loginUiDivision == null) {
        break missingId;
      }

      id = R.id.adViewContainer;
      LinearLayout adViewContainer = ViewBindings.findChildViewById(rootView, id);
      if (adViewContainer == null) {
        break missingId;
      }

      // Arguments are matched by position, and many share a type. For example, swapping
      // passcodeDisplay and unlockOptions, both LinearLayout, still compiles but silently
      // exchanges the two fields, so any change to the constructor must be mirrored here.
      return new FormSectionBinding(editItemRoot, editItemBanner, editItemBannerLeft,
          editItemBannerText, editItemLayout1, editItemLayout2, editItemDelete,
          editItemBannerRight, editItemRoot, editItemSeek, editItemSeek2, editItemLayout4,
          editItemToolbar, editItemFooter, next, banner, passcodeDisplay,
          passcodeTitle, doneButton, unlockOptions, loadingDivision, loginUiDivision,
          adViewContainer);
    }
    // The failure surfaces as NullPointerException, not a resource exception, so code that wants
    // to catch a missing view must catch that type.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
