/*
 * Binds the fragment_settings layout, whose root is a ScrollView, to sixteen typed fields:
 * buttons, text views, a switch, a spinner, a button toggle group and one plain View. As in the
 * sibling bindings, inflate builds the tree and calls bind. bind resolves each child by id in
 * declaration order and passes them to the private constructor, or throws naming the first id it
 * did not find. The three theme buttons and the toggle group are each looked up by their own id,
 * so all four must be present for binding to succeed.
 */
package il.lansafen.moked.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.materialswitch.MaterialSwitch;

import il.lansafen.moked.R;

public final class FragmentSettingsBinding implements ViewBinding {
  /**
   * Typed as ScrollView, unlike the FrameLayout roots of the sibling bindings, so getRoot returns
   * a ScrollView.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final MaterialButton checkUpdateBtn;

  @NonNull
  public final TextView checkUpdateStatus;

  @NonNull
  public final TextView devicesCount;

  @NonNull
  public final TextView eventsCount;

  @NonNull
  public final MaterialSwitch inactiveSwitch;

  @NonNull
  public final Spinner langSpinner;

  @NonNull
  public final MaterialButton logoutBtn;

  @NonNull
  public final TextView tenantValue;

  @NonNull
  public final MaterialButton themeAuto;

  @NonNull
  public final MaterialButton themeDark;

  @NonNull
  public final MaterialButton themeLight;

  @NonNull
  public final MaterialButtonToggleGroup themeToggle;

  @NonNull
  public final TextView usernameValue;

  @NonNull
  public final TextView versionValue;

  /**
   * Declared as a plain View, so only View methods are available on it without a cast.
   */
  @NonNull
  public final View wsDot;

  @NonNull
  public final TextView wsStatus;

  private FragmentSettingsBinding(@NonNull ScrollView rootView,
      @NonNull MaterialButton checkUpdateBtn, @NonNull TextView checkUpdateStatus,
      @NonNull TextView devicesCount, @NonNull TextView eventsCount,
      @NonNull MaterialSwitch inactiveSwitch, @NonNull Spinner langSpinner,
      @NonNull MaterialButton logoutBtn, @NonNull TextView tenantValue,
      @NonNull MaterialButton themeAuto, @NonNull MaterialButton themeDark,
      @NonNull MaterialButton themeLight, @NonNull MaterialButtonToggleGroup themeToggle,
      @NonNull TextView usernameValue, @NonNull TextView versionValue, @NonNull View wsDot,
      @NonNull TextView wsStatus) {
    this.rootView = rootView;
    this.checkUpdateBtn = checkUpdateBtn;
    this.checkUpdateStatus = checkUpdateStatus;
    this.devicesCount = devicesCount;
    this.eventsCount = eventsCount;
    this.inactiveSwitch = inactiveSwitch;
    this.langSpinner = langSpinner;
    this.logoutBtn = logoutBtn;
    this.tenantValue = tenantValue;
    this.themeAuto = themeAuto;
    this.themeDark = themeDark;
    this.themeLight = themeLight;
    this.themeToggle = themeToggle;
    this.usernameValue = usernameValue;
    this.versionValue = versionValue;
    this.wsDot = wsDot;
    this.wsStatus = wsStatus;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so root is the layout's own top view; attaching on the next line
    // requires a non-null parent.
    View root = inflater.inflate(R.layout.fragment_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSettingsBinding bind(@NonNull View rootView) {
    // Look up each required child; the first missing id is reported below.
    int id;
    // Any null lookup breaks to the throw with id holding the failed id. For example, if
    // theme_dark is missing, every lookup through theme_auto succeeds and the error names
    // theme_dark.
    missingId: {
      id = R.id.check_update_btn;
      MaterialButton checkUpdateBtn = ViewBindings.findChildViewById(rootView, id);
      if (checkUpdateBtn == null) {
        break missingId;
      }

      id = R.id.check_update_status;
      TextView checkUpdateStatus = ViewBindings.findChildViewById(rootView, id);
      if (checkUpdateStatus == null) {
        break missingId;
      }

      id = R.id.devices_count;
      TextView devicesCount = ViewBindings.findChildViewById(rootView, id);
      if (devicesCount == null) {
        break missingId;
      }

      id = R.id.events_count;
      TextView eventsCount = ViewBindings.findChildViewById(rootView, id);
      if (eventsCount == null) {
        break missingId;
      }

      id = R.id.inactive_switch;
      MaterialSwitch inactiveSwitch = ViewBindings.findChildViewById(rootView, id);
      if (inactiveSwitch == null) {
        break missingId;
      }

      id = R.id.lang_spinner;
      Spinner langSpinner = ViewBindings.findChildViewById(rootView, id);
      if (langSpinner == null) {
        break missingId;
      }

      id = R.id.logout_btn;
      MaterialButton logoutBtn = ViewBindings.findChildViewById(rootView, id);
      if (logoutBtn == null) {
        break missingId;
      }

      id = R.id.tenant_value;
      TextView tenantValue = ViewBindings.findChildViewById(rootView, id);
      if (tenantValue == null) {
        break missingId;
      }

      id = R.id.theme_auto;
      MaterialButton themeAuto = ViewBindings.findChildViewById(rootView, id);
      if (themeAuto == null) {
        break missingId;
      }

      id = R.id.theme_dark;
      MaterialButton themeDark = ViewBindings.findChildViewById(rootView, id);
      if (themeDark == null) {
        break missingId;
      }

      id = R.id.theme_light;
      MaterialButton themeLight = ViewBindings.findChildViewById(rootView, id);
      if (themeLight == null) {
        break missingId;
      }

      id = R.id.theme_toggle;
      MaterialButtonToggleGroup themeToggle = ViewBindings.findChildViewById(rootView, id);
      if (themeToggle == null) {
        break missingId;
      }

      id = R.id.username_value;
      TextView usernameValue = ViewBindings.findChildViewById(rootView, id);
      if (usernameValue == null) {
        break missingId;
      }

      id = R.id.version_value;
      TextView versionValue = ViewBindings.findChildViewById(rootView, id);
      if (versionValue == null) {
        break missingId;
      }

      id = R.id.ws_dot;
      // Typed as View, so a view of any class with this id satisfies the lookup.
      View wsDot = ViewBindings.findChildViewById(rootView, id);
      if (wsDot == null) {
        break missingId;
      }

      id = R.id.ws_status;
      TextView wsStatus = ViewBindings.findChildViewById(rootView, id);
      if (wsStatus == null) {
        break missingId;
      }

      // Reached only when all sixteen lookups succeed; the cast needs the root to be a ScrollView.
      return new FragmentSettingsBinding((ScrollView) rootView, checkUpdateBtn, checkUpdateStatus,
          devicesCount, eventsCount, inactiveSwitch, langSpinner, logoutBtn, tenantValue,
          themeAuto, themeDark, themeLight, themeToggle, usernameValue, versionValue, wsDot,
          wsStatus);
    }
    // Resolves the failing id to its resource name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown although no null was dereferenced, so the failure shows up when bind is called rather
    // than at a later use of the view.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
