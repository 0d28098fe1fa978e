/*
 * Binds the actions layout, a scrolling screen holding an event title and four action controls.
 * inflate builds the view tree and passes its root to bind. bind resolves the five views by id and
 * constructs the binding only if all of them exist; otherwise it throws with the resource name of
 * the first missing one. The resulting fields never change and always point into the tree that
 * getRoot returns.
 */
package il.lansafen.moked.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import il.lansafen.moked.R;

public final class FragmentActionsBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final TextView btnAbandon;

  @NonNull
  public final TextView btnArrived;

  @NonNull
  public final TextView btnFinish;

  @NonNull
  public final TextView btnNavigate;

  @NonNull
  public final TextView eventTitle;

  private FragmentActionsBinding(@NonNull ScrollView rootView, @NonNull TextView btnAbandon,
      @NonNull TextView btnArrived, @NonNull TextView btnFinish, @NonNull TextView btnNavigate,
      @NonNull TextView eventTitle) {
    this.rootView = rootView;
    this.btnAbandon = btnAbandon;
    this.btnArrived = btnArrived;
    this.btnFinish = btnFinish;
    this.btnNavigate = btnNavigate;
    this.eventTitle = eventTitle;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentActionsBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent means the root element's layout_ attributes are ignored until the view is added to
    // a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentActionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the returned view as the layout's own root, which bind casts to
    // ScrollView. Passing true would return the parent instead.
    View root = inflater.inflate(R.layout.fragment_actions, parent, false);
    if (attachToParent) {
      // Reached only when attachToParent is true, and parent must then be non-null. The
      // single-argument addView keeps the params assigned during inflation.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentActionsBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // The order of checks decides which name appears in the error. With btn_arrived and
    // event_title both absent, id stops at btn_arrived.
    missingId: {
      id = R.id.btn_abandon;
      TextView btnAbandon = ViewBindings.findChildViewById(rootView, id);
      if (btnAbandon == null) {
        break missingId;
      }

      id = R.id.btn_arrived;
      TextView btnArrived = ViewBindings.findChildViewById(rootView, id);
      if (btnArrived == null) {
        break missingId;
      }

      id = R.id.btn_finish;
      TextView btnFinish = ViewBindings.findChildViewById(rootView, id);
      if (btnFinish == null) {
        break missingId;
      }

      id = R.id.btn_navigate;
      TextView btnNavigate = ViewBindings.findChildViewById(rootView, id);
      if (btnNavigate == null) {
        break missingId;
      }

      id = R.id.event_title;
      TextView eventTitle = ViewBindings.findChildViewById(rootView, id);
      if (eventTitle == null) {
        break missingId;
      }

      // Fails with ClassCastException if the layout root is not a ScrollView.
      return new FragmentActionsBinding((ScrollView) rootView, btnAbandon, btnArrived, btnFinish,
          btnNavigate, eventTitle);
    }
    // Turns the stored numeric id into its resource name so the message is readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
