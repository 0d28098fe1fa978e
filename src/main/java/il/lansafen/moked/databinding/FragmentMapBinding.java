/*
 * Binds the fragment_map layout to typed fields for its three children: an ImageButton, a
 * LinearLayout and a HorizontalScrollView. Both inflate overloads build the tree and delegate to
 * bind. bind resolves each child by id and builds the instance, or throws naming the first id it
 * could not find.
 */
package il.lansafen.moked.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import il.lansafen.moked.R;

public final class FragmentMapBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageButton btnMyLocation;

  @NonNull
  public final LinearLayout groupChipsRow;

  @NonNull
  public final HorizontalScrollView groupChipsScroll;

  private FragmentMapBinding(@NonNull FrameLayout rootView, @NonNull ImageButton btnMyLocation,
      @NonNull LinearLayout groupChipsRow, @NonNull HorizontalScrollView groupChipsScroll) {
    this.rootView = rootView;
    this.btnMyLocation = btnMyLocation;
    this.groupChipsRow = groupChipsRow;
    this.groupChipsScroll = groupChipsScroll;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMapBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMapBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching, so the layout root is returned; parent, if given, only supplies
    // layout params until the root is added on the next line.
    View root = inflater.inflate(R.layout.fragment_map, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMapBinding bind(@NonNull View rootView) {
    // Look up each required child; the first missing id is reported below.
    int id;
    // A missing child breaks to the throw with id left at the failed lookup. For example, if
    // group_chips_row is absent, btn_my_location is found first and the message then names
    // group_chips_row.
    missingId: {
      id = R.id.btn_my_location;
      ImageButton btnMyLocation = ViewBindings.findChildViewById(rootView, id);
      if (btnMyLocation == null) {
        break missingId;
      }

      id = R.id.group_chips_row;
      LinearLayout groupChipsRow = ViewBindings.findChildViewById(rootView, id);
      if (groupChipsRow == null) {
        break missingId;
      }

      id = R.id.group_chips_scroll;
      HorizontalScrollView groupChipsScroll = ViewBindings.findChildViewById(rootView, id);
      if (groupChipsScroll == null) {
        break missingId;
      }

      // The cast requires the layout root to be a FrameLayout.
      return new FragmentMapBinding((FrameLayout) rootView, btnMyLocation, groupChipsRow,
          groupChipsScroll);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
