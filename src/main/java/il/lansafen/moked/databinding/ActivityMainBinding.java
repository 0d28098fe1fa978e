/*
 * Wraps the main screen layout so callers get typed, direct references to its toolbar, pager,
 * bottom navigation and the three views that make up the SOS control, instead of looking each one
 * up by id. Both inflate overloads build the view tree and pass its root to bind. bind looks up
 * every required child in a fixed order and either builds the binding or throws, naming the first
 * view it could not find. After construction every public field is non-null and points into the
 * same tree that getRoot returns.
 */
package il.lansafen.moked.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import il.lansafen.moked.R;

public final class ActivityMainBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final BottomNavigationView bottomNav;

  @NonNull
  public final ViewPager2 pager;

  @NonNull
  public final TextView sosFabBtn;

  @NonNull
  public final View sosFabRing;

  @NonNull
  public final FrameLayout sosFabWrap;

  @NonNull
  public final MaterialToolbar toolbar;

  /**
   * Private, so instances come only from bind, which has already checked each argument for null.
   */
  private ActivityMainBinding(@NonNull ConstraintLayout rootView,
      @NonNull BottomNavigationView bottomNav, @NonNull ViewPager2 pager,
      @NonNull TextView sosFabBtn, @NonNull View sosFabRing, @NonNull FrameLayout sosFabWrap,
      @NonNull MaterialToolbar toolbar) {
    this.rootView = rootView;
    this.bottomNav = bottomNav;
    this.pager = pager;
    this.sosFabBtn = sosFabBtn;
    this.sosFabRing = sosFabRing;
    this.sosFabWrap = sosFabWrap;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is always false here. With true, the inflater would return the parent instead of the
    // layout's own root, and bind needs that root. The parent still supplies layout params. When
    // attachToParent is true, parent must not be null, because it is dereferenced just below.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // Each step stores its id before searching, so a break leaves id on the view that failed. For
    // example, if bottom_nav is found but pager is not, the error names pager.
    missingId: {
      id = R.id.bottom_nav;
      BottomNavigationView bottomNav = ViewBindings.findChildViewById(rootView, id);
      if (bottomNav == null) {
        break missingId;
      }

      id = R.id.pager;
      ViewPager2 pager = ViewBindings.findChildViewById(rootView, id);
      if (pager == null) {
        break missingId;
      }

      id = R.id.sos_fab_btn;
      TextView sosFabBtn = ViewBindings.findChildViewById(rootView, id);
      if (sosFabBtn == null) {
        break missingId;
      }

      id = R.id.sos_fab_ring;
      View sosFabRing = ViewBindings.findChildViewById(rootView, id);
      if (sosFabRing == null) {
        break missingId;
      }

      id = R.id.sos_fab_wrap;
      FrameLayout sosFabWrap = ViewBindings.findChildViewById(rootView, id);
      if (sosFabWrap == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The root must itself be a ConstraintLayout; any other root type fails this cast with
      // ClassCastException, not with the missing-view error.
      return new ActivityMainBinding((ConstraintLayout) rootView, bottomNav, pager, sosFabBtn,
          sosFabRing, sosFabWrap, toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
