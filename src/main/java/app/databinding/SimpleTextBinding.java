/*
 * Wraps a LinearLayout root holding one text view, found under txt_text. bind builds the binding
 * only when that text view exists, and stores the root in both root and rootView.
 */
package app.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import com.rowdytools.R;

public final class SimpleTextBinding {
  @NonNull
  private final LinearLayout root;

  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final TextView textView;

  private SimpleTextBinding(@NonNull LinearLayout root, @NonNull LinearLayout rootView,
      @NonNull TextView textView) {
    this.root = root;
    this.rootView = rootView;
    this.textView = textView;
  }

  @NonNull
  public LinearLayout getRoot() {
    return root;
  }

  @NonNull
  public static SimpleTextBinding bind(@NonNull View rootView) {
    // The cast happens before the lookup, so a root that is not a LinearLayout throws
    // ClassCastException even if txt_text exists.
    LinearLayout rootView_ = (LinearLayout) rootView;

    TextView textView = ViewBindings.findChildViewById(rootView, R.id.txt_text);
    if (textView != null) {
      // The same root object fills both root and rootView.
      return new SimpleTextBinding(rootView_, rootView_, textView);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(
        rootView.getResources().getResourceName(R.id.txt_text)));
  }
}
