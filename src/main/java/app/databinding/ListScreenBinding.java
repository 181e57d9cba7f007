/*
 * Binds the list_screen layout, a ConstraintLayout root with a header, an empty-state container, a
 * list, a toolbar, a title and an ad container. inflate builds the hierarchy, optionally attaches
 * it, and passes the root to bind. bind looks up six children in a fixed order and builds the
 * binding only when every one is present; the first one missing stops the search and is named in
 * the thrown exception.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.rowdytools.R;

public final class ListScreenBinding {
  @NonNull
  private final ConstraintLayout root;

  @NonNull
  public final LinearLayout headerContainer;

  @NonNull
  public final RelativeLayout emptyContainer;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView titleView;

  @NonNull
  public final LinearLayout adViewContainer;

  private ListScreenBinding(@NonNull ConstraintLayout root,
      @NonNull LinearLayout headerContainer, @NonNull RelativeLayout emptyContainer,
      @NonNull RecyclerView recyclerView, @NonNull Toolbar toolbar, @NonNull TextView titleView,
      @NonNull LinearLayout adViewContainer) {
    this.root = root;
    this.headerContainer = headerContainer;
    this.emptyContainer = emptyContainer;
    this.recyclerView = recyclerView;
    this.toolbar = toolbar;
    this.titleView = titleView;
    this.adViewContainer = adViewContainer;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }

  @NonNull
  public static ListScreenBinding inflate(@NonNull LayoutInflater inflater) {
    // Convenience form with no parent: no container layout params are applied and nothing is
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With false, inflate returns the list_screen root rather than parent, so bind always sees
    // that root.
    View root = inflater.inflate(R.layout.list_screen, parent, false);
    if (attachToParent) {
      // parent must be non-null here, since addView is called on it without a check.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListScreenBinding bind(@NonNull View rootView) {
    int id;
    // id is updated before every lookup, so on a break it already holds the id that failed and no
    // later id is tried.
    missingId: {
      id = R.id.header_container;
      LinearLayout headerContainer = ViewBindings.findChildViewById(rootView, id);
      if (headerContainer == null) {
        break missingId;
      }

      id = R.id.empty_container;
      // The empty-state container is required like the rest: a layout without it cannot be bound
      // at all.
      RelativeLayout emptyContainer = ViewBindings.findChildViewById(rootView, id);
      if (emptyContainer == null) {
        break missingId;
      }

      id = R.id.recycler_view;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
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

      // The ad container is the last lookup, so it is reported only when every earlier view was
      // present.
      id = R.id.adViewContainer;
      LinearLayout adViewContainer = ViewBindings.findChildViewById(rootView, id);
      if (adViewContainer == null) {
        break missingId;
      }

      // The root cast fails with ClassCastException if the layout's top view is not a
      // ConstraintLayout.
      return new ListScreenBinding((ConstraintLayout) rootView, headerContainer, emptyContainer,
          recyclerView, toolbar, titleView, adViewContainer);
    }
    // getResourceName gives the readable name of the failing id for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
