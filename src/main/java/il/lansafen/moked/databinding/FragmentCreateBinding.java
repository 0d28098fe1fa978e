/*
 * Binds the event creation form: text inputs, three spinners, read-only location text, action
 * buttons, and a horizontal strip for attachment entries, all as typed fields. inflate builds the
 * tree, and bind looks up each of the fifteen child views by id in alphabetical order. bind builds
 * the binding only when every lookup succeeds; otherwise it throws, naming the first view not
 * found. Once built, the fields never change and all point into the ScrollView tree that getRoot
 * returns.
 */
package il.lansafen.moked.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;

import il.lansafen.moked.R;

public final class FragmentCreateBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final TextInputEditText address;

  @NonNull
  public final MaterialButton attachAddBtn;

  /**
   * attachmentsScroll and attachmentsStrip are looked up independently from the root, so bind does
   * not check that the strip sits inside the scroll view.
   */
  @NonNull
  public final HorizontalScrollView attachmentsScroll;

  @NonNull
  public final LinearLayout attachmentsStrip;

  @NonNull
  public final TextInputEditText callerName;

  @NonNull
  public final TextInputEditText callerPhone;

  /**
   * coords and requestLocationStatus are plain TextViews, not input fields, unlike the
   * TextInputEditText fields above.
   */
  @NonNull
  public final TextView coords;

  @NonNull
  public final Spinner groupSpinner;

  @NonNull
  public final Spinner kindSpinner;

  @NonNull
  public final TextInputEditText message;

  @NonNull
  public final MaterialButton pickOnMapBtn;

  @NonNull
  public final MaterialButton requestLocationBtn;

  @NonNull
  public final TextView requestLocationStatus;

  @NonNull
  public final MaterialButton submitBtn;

  @NonNull
  public final Spinner templateSpinner;

  /**
   * Arguments are matched only by position, and several share a type: three Spinners, four
   * TextInputEditTexts, four MaterialButtons. Swapping two of the same type in the call inside
   * bind would still compile but bind the wrong view.
   */
  private FragmentCreateBinding(@NonNull ScrollView rootView, @NonNull TextInputEditText address,
      @NonNull MaterialButton attachAddBtn, @NonNull HorizontalScrollView attachmentsScroll,
      @NonNull LinearLayout attachmentsStrip, @NonNull TextInputEditText callerName,
      @NonNull TextInputEditText callerPhone, @NonNull TextView coords,
      @NonNull Spinner groupSpinner, @NonNull Spinner kindSpinner,
      @NonNull TextInputEditText message, @NonNull MaterialButton pickOnMapBtn,
      @NonNull MaterialButton requestLocationBtn, @NonNull TextView requestLocationStatus,
      @NonNull MaterialButton submitBtn, @NonNull Spinner templateSpinner) {
    this.rootView = rootView;
    this.address = address;
    this.attachAddBtn = attachAddBtn;
    this.attachmentsScroll = attachmentsScroll;
    this.attachmentsStrip = attachmentsStrip;
    this.callerName = callerName;
    this.callerPhone = callerPhone;
    this.coords = coords;
    this.groupSpinner = groupSpinner;
    this.kindSpinner = kindSpinner;
    this.message = message;
    this.pickOnMapBtn = pickOnMapBtn;
    this.requestLocationBtn = requestLocationBtn;
    this.requestLocationStatus = requestLocationStatus;
    this.submitBtn = submitBtn;
    this.templateSpinner = templateSpinner;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCreateBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so layout_ attributes on the root element are ignored until it is placed
    // in a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCreateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach stays false so the returned view is the layout's own root. The parent, if any, only
    // provides layout params.
    View root = inflater.inflate(R.layout.fragment_create, parent, false);
    // Requires a non-null parent when true, since parent is dereferenced.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCreateBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // Each lookup writes its id first, so a break leaves the failed id behind. For example, if
    // address and attach_add_btn are found but attachments_scroll is not, the error names
    // attachments_scroll, and the twelve later views are never searched for.
    missingId: {
      id = R.id.address;
      TextInputEditText address = ViewBindings.findChildViewById(rootView, id);
      if (address == null) {
        break missingId;
      }

      id = R.id.attach_add_btn;
      MaterialButton attachAddBtn = ViewBindings.findChildViewById(rootView, id);
      if (attachAddBtn == null) {
        break missingId;
      }

      id = R.id.attachments_scroll;
      HorizontalScrollView attachmentsScroll = ViewBindings.findChildViewById(rootView, id);
      if (attachmentsScroll == null) {
        break missingId;
      }

      id = R.id.attachments_strip;
      LinearLayout attachmentsStrip = ViewBindings.findChildViewById(rootView, id);
      if (attachmentsStrip == null) {
        break missingId;
      }

      id = R.id.caller_name;
      TextInputEditText callerName = ViewBindings.findChildViewById(rootView, id);
      if (callerName == null) {
        break missingId;
      }

      id = R.id.caller_phone;
      TextInputEditText callerPhone = ViewBindings.findChildViewById(rootView, id);
      if (callerPhone == null) {
        break missingId;
      }

      id = R.id.coords;
      TextView coords = ViewBindings.findChildViewById(rootView, id);
      if (coords == null) {
        break missingId;
      }

      // The three spinners are told apart only by these ids, because their types are identical.
      id = R.id.group_spinner;
      Spinner groupSpinner = ViewBindings.findChildViewById(rootView, id);
      if (groupSpinner == null) {
        break missingId;
      }

      id = R.id.kind_spinner;
      Spinner kindSpinner = ViewBindings.findChildViewById(rootView, id);
      if (kindSpinner == null) {
        break missingId;
      }

      id = R.id.message;
      TextInputEditText message = ViewBindings.findChildViewById(rootView, id);
      if (message == null) {
        break missingId;
      }

      id = R.id.pick_on_map_btn;
      MaterialButton pickOnMapBtn = ViewBindings.findChildViewById(rootView, id);
      if (pickOnMapBtn == null) {
        break missingId;
      }

      id = R.id.request_location_btn;
      MaterialButton requestLocationBtn = ViewBindings.findChildViewById(rootView, id);
      if (requestLocationBtn == null) {
        break missingId;
      }

      id = R.id.request_location_status;
      TextView requestLocationStatus = ViewBindings.findChildViewById(rootView, id);
      if (requestLocationStatus == null) {
        break missingId;
      }

      id = R.id.submit_btn;
      MaterialButton submitBtn = ViewBindings.findChildViewById(rootView, id);
      if (submitBtn == null) {
        break missingId;
      }

      id = R.id.template_spinner;
      Spinner templateSpinner = ViewBindings.findChildViewById(rootView, id);
      if (templateSpinner == null) {
        break missingId;
      }

      // Parameter order here must match the constructor exactly. The root must be a ScrollView, or
      // the cast throws ClassCastException.
      return new FragmentCreateBinding((ScrollView) rootView, address, attachAddBtn,
          attachmentsScroll, attachmentsStrip, callerName, callerPhone, coords, groupSpinner,
          kindSpinner, message, pickOnMapBtn, requestLocationBtn, requestLocationStatus, submitBtn,
          templateSpinner);
    }
    // getResourceName yields the package-qualified name. An id unknown to these resources throws
    // Resources.NotFoundException instead of the NullPointerException below.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
