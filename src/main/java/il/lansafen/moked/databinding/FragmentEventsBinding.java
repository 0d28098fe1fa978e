/*
 * Binds the events list layout: a search field, open and closed tab views in a tabs container, a
 * swipe-to-refresh view and a RecyclerView. inflate builds the tree and hands its root to bind.
 * bind resolves the six views by id in alphabetical order and either constructs the binding or
 * throws for the first absent one. The fields are fixed at construction and refer into the tree
 * that getRoot returns.
 */
package il.lansafen.moked.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;

import il.lansafen.moked.R;

public final class FragmentEventsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The RecyclerView shows nothing until a layout manager and adapter are set on it; the binding
   * sets neither.
   */
  @NonNull
  public final RecyclerView recycler;

  @NonNull
  public final TextInputEditText search;

  /**
   * SwipeRefreshLayout only reports a pull through a listener the caller attaches, and keeps its
   * spinner showing until setRefreshing(false) is called.
   */
  @NonNull
  public final SwipeRefreshLayout swipe;

  @NonNull
  public final TextView tabClosed;

  @NonNull
  public final TextView tabOpen;

  @NonNull
  public final LinearLayout tabs;

  private FragmentEventsBinding(@NonNull LinearLayout rootView, @NonNull RecyclerView recycler,
      @NonNull TextInputEditText search, @NonNull SwipeRefreshLayout swipe,
      @NonNull TextView tabClosed, @NonNull TextView tabOpen, @NonNull LinearLayout tabs) {
    this.rootView = rootView;
    this.recycler = recycler;
    this.search = search;
    this.swipe = swipe;
    this.tabClosed = tabClosed;
    this.tabOpen = tabOpen;
    this.tabs = tabs;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentEventsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentEventsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach stays false so bind receives this layout's root rather than the parent. The parent
    // still supplies layout params.
    View root = inflater.inflate(R.layout.fragment_events, parent, false);
    // When this is true, parent must be non-null, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentEventsBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // A break skips every later lookup. With search and tabs both absent, id stops at search, so
    // the error names search.
    missingId: {
      id = R.id.recycler;
      RecyclerView recycler = ViewBindings.findChildViewById(rootView, id);
      if (recycler == null) {
        break missingId;
      }

      id = R.id.search;
      TextInputEditText search = ViewBindings.findChildViewById(rootView, id);
      if (search == null) {
        break missingId;
      }

      id = R.id.swipe;
      SwipeRefreshLayout swipe = ViewBindings.findChildViewById(rootView, id);
      if (swipe == null) {
        break missingId;
      }

      id = R.id.tab_closed;
      TextView tabClosed = ViewBindings.findChildViewById(rootView, id);
      if (tabClosed == null) {
        break missingId;
      }

      id = R.id.tab_open;
      TextView tabOpen = ViewBindings.findChildViewById(rootView, id);
      if (tabOpen == null) {
        break missingId;
      }

      id = R.id.tabs;
      LinearLayout tabs = ViewBindings.findChildViewById(rootView, id);
      if (tabs == null) {
        break missingId;
      }

      // The layout root must be a LinearLayout; otherwise this cast throws ClassCastException.
      return new FragmentEventsBinding((LinearLayout) rootView, recycler, search, swipe, tabClosed,
          tabOpen, tabs);
    }
    // Converts the numeric id into its package-qualified resource name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
