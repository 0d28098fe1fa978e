/*
 * Binds the mode picker layout, giving typed access to its two choice buttons, one for dispatcher
 * and one for responder. inflate builds the tree and passes its root to bind. bind finds both
 * buttons by id and returns a binding only when each is present.
 */
package il.lansafen.moked.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import il.lansafen.moked.R;

public final class ActivityModePickerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnDispatcher;

  @NonNull
  public final Button btnResponder;

  private ActivityModePickerBinding(@NonNull LinearLayout rootView,
      @NonNull Button btnDispatcher, @NonNull Button btnResponder) {
    this.rootView = rootView;
    this.btnDispatcher = btnDispatcher;
    this.btnResponder = btnResponder;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityModePickerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityModePickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach stays false so the inflater returns this layout's root, which bind expects; with true
    // it would return the parent.
    View root = inflater.inflate(R.layout.activity_mode_picker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityModePickerBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // Dispatcher is checked first, so when both buttons are absent the exception names
      // btn_dispatcher.
      id = R.id.btn_dispatcher;
      Button btnDispatcher = ViewBindings.findChildViewById(rootView, id);
      if (btnDispatcher == null) {
        break missingId;
      }

      id = R.id.btn_responder;
      Button btnResponder = ViewBindings.findChildViewById(rootView, id);
      if (btnResponder == null) {
        break missingId;
      }

      // Requires the root to be a LinearLayout; another root type throws ClassCastException here.
      return new ActivityModePickerBinding((LinearLayout) rootView, btnDispatcher, btnResponder);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
