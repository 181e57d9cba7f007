/*
 * Binds the drawer_nav layout, whose root is a DrawerLayout holding a navigation view and an
 * included content layout. inflate creates the hierarchy and calls bind. bind casts the root,
 * finds the two children, and hands the included content view to RecyclerLayoutBinding.bind, so
 * the included layout's views come back as a nested binding.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.navigation.NavigationView;
import com.rowdytools.R;

public final class DrawerNavBinding {
  @NonNull
  private final DrawerLayout root;

  @NonNull
  public final DrawerLayout drawerLayout;

  @NonNull
  public final RecyclerLayoutBinding contentMain;

  @NonNull
  public final NavigationView navigationView;

  private DrawerNavBinding(@NonNull DrawerLayout root, @NonNull DrawerLayout drawerLayout,
      @NonNull RecyclerLayoutBinding contentMain, @NonNull NavigationView navigationView) {
    this.root = root;
    this.drawerLayout = drawerLayout;
    this.contentMain = contentMain;
    this.navigationView = navigationView;
  }

  @NonNull
  public DrawerLayout getRoot() {
    return root;
  }

  @NonNull
  public static DrawerNavBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DrawerNavBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.drawer_nav, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DrawerNavBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The root itself, cast rather than looked up, so drawerLayout and getRoot() return the same
      // object; a non-DrawerLayout root throws ClassCastException here.
      DrawerLayout drawerLayout = (DrawerLayout) rootView;

      id = R.id.content_main;
      View contentMain = ViewBindings.findChildViewById(rootView, id);
      if (contentMain == null) {
        break missingId;
      }
      // Any exception raised while binding the included layout propagates straight out of this
      // method instead of going through the missingId message below.
      RecyclerLayoutBinding binding_contentMain = RecyclerLayoutBinding.bind(contentMain);

      id = R.id.navigation_view;
      NavigationView navigationView = ViewBindings.findChildViewById(rootView, id);
      if (navigationView == null) {
        break missingId;
      }

      return new DrawerNavBinding((DrawerLayout) rootView, drawerLayout, binding_contentMain,
          navigationView);
    }
    // id holds whichever of content_main or navigation_view was not found, because each is
    // assigned before its lookup.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
