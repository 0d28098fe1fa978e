/*
 * Looks up the login layout's views once and keeps them as fields. inflate inflates the layout
 * unattached, optionally adds it to the parent, and hands the root to bind. bind looks every
 * required view up by id in a fixed order and builds the instance only when all are found;
 * otherwise it throws with the missing view's resource name. The root must be a ScrollView,
 * because bind casts it.
 */
package il.lansafen.moked.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;

import il.lansafen.moked.R;

/**
 * Holds the views of R.layout.activity_login inside a ScrollView root. Every public field is
 * non-null once an instance exists.
 */
public final class ActivityLoginBinding implements ViewBinding {
  /**
   * Kept private and handed out through getRoot, as the ViewBinding interface requires.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final LinearLayout authMethodToggle;

  @NonNull
  public final TextView brandSubtitle;

  @NonNull
  public final TextView btnAuthImei;

  @NonNull
  public final TextView btnAuthUser;

  @NonNull
  public final TextView btnRoleDispatcher;

  @NonNull
  public final TextView btnRoleResponder;

  @NonNull
  public final TextView imeiHint;

  @NonNull
  public final MaterialButton loginBtn;

  @NonNull
  public final TextInputEditText password;

  @NonNull
  public final ProgressBar progress;

  @NonNull
  public final CheckBox rememberMe;

  @NonNull
  public final EditText tenantId;

  @NonNull
  public final EditText username;

  /**
   * Private, so instances come only from bind, after every view was found.
   */
  private ActivityLoginBinding(@NonNull ScrollView rootView,
      @NonNull LinearLayout authMethodToggle,
      @NonNull TextView brandSubtitle,
      @NonNull TextView btnAuthImei,
      @NonNull TextView btnAuthUser,
      @NonNull TextView btnRoleDispatcher,
      @NonNull TextView btnRoleResponder,
      @NonNull TextView imeiHint,
      @NonNull MaterialButton loginBtn,
      @NonNull TextInputEditText password,
      @NonNull ProgressBar progress,
      @NonNull CheckBox rememberMe,
      @NonNull EditText tenantId,
      @NonNull EditText username) {
    this.rootView = rootView;
    this.authMethodToggle = authMethodToggle;
    this.brandSubtitle = brandSubtitle;
    this.btnAuthImei = btnAuthImei;
    this.btnAuthUser = btnAuthUser;
    this.btnRoleDispatcher = btnRoleDispatcher;
    this.btnRoleResponder = btnRoleResponder;
    this.imeiHint = imeiHint;
    this.loginBtn = loginBtn;
    this.password = password;
    this.progress = progress;
    this.rememberMe = rememberMe;
    this.tenantId = tenantId;
    this.username = username;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout_ attributes are not applied and the view is attached
    // nowhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attachToRoot false and adds the view itself, so bind receives the
    // layout's own root rather than the parent. attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_login, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLoginBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // Reaching the return at the end of this block means all thirteen views were found. The
    // lookups stop at the first miss, so later views are not checked.
    missingId: {
      id = R.id.auth_method_toggle;
      // findChildViewById searches the views below rootView, not rootView itself, and gives null
      // when none has the id. A view of another class fails this assignment with
      // ClassCastException.
      LinearLayout authMethodToggle = ViewBindings.findChildViewById(rootView, id);
      if (authMethodToggle == null) {
        break missingId;
      }

      id = R.id.brand_subtitle;
      TextView brandSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (brandSubtitle == null) {
        break missingId;
      }

      id = R.id.btn_auth_imei;
      TextView btnAuthImei = ViewBindings.findChildViewById(rootView, id);
      if (btnAuthImei == null) {
        break missingId;
      }

      id = R.id.btn_auth_user;
      TextView btnAuthUser = ViewBindings.findChildViewById(rootView, id);
      if (btnAuthUser == null) {
        break missingId;
      }

      id = R.id.btn_role_dispatcher;
      TextView btnRoleDispatcher = ViewBindings.findChildViewById(rootView, id);
      if (btnRoleDispatcher == null) {
        break missingId;
      }

      id = R.id.btn_role_responder;
      TextView btnRoleResponder = ViewBindings.findChildViewById(rootView, id);
      if (btnRoleResponder == null) {
        break missingId;
      }

      id = R.id.imei_hint;
      TextView imeiHint = ViewBindings.findChildViewById(rootView, id);
      if (imeiHint == null) {
        break missingId;
      }

      id = R.id.login_btn;
      MaterialButton loginBtn = ViewBindings.findChildViewById(rootView, id);
      if (loginBtn == null) {
        break missingId;
      }

      id = R.id.password;
      TextInputEditText password = ViewBindings.findChildViewById(rootView, id);
      if (password == null) {
        break missingId;
      }

      id = R.id.progress;
      ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.remember_me;
      CheckBox rememberMe = ViewBindings.findChildViewById(rootView, id);
      if (rememberMe == null) {
        break missingId;
      }

      id = R.id.tenant_id;
      EditText tenantId = ViewBindings.findChildViewById(rootView, id);
      if (tenantId == null) {
        break missingId;
      }

      id = R.id.username;
      EditText username = ViewBindings.findChildViewById(rootView, id);
      if (username == null) {
        break missingId;
      }

      // The cast throws ClassCastException when the root is not a ScrollView.
      return new ActivityLoginBinding((ScrollView) rootView, authMethodToggle, brandSubtitle, btnAuthImei, btnAuthUser, btnRoleDispatcher, btnRoleResponder, imeiHint, loginBtn, password, progress, rememberMe, tenantId, username);
    }
    // getResourceName gives the full name, such as il.lansafen.moked:id/login_btn, so the message
    // points at the exact view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
