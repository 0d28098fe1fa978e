/*
 * Binds the members screen layout: header controls, a direct-message banner with its own label and
 * end control, and a container for the member entries, all reachable as typed fields. inflate
 * builds the tree and hands its root to bind. bind resolves all nine views in alphabetical id
 * order and either constructs the binding or throws for the first one absent. The fields are fixed
 * at construction and always refer into the tree that getRoot returns.
 */
package il.lansafen.moked.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import il.lansafen.moked.R;

public final class ActivityMembersBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView membersBack;

  @NonNull
  public final TextView membersChannel;

  @NonNull
  public final LinearLayout membersDmBanner;

  @NonNull
  public final TextView membersDmEnd;

  @NonNull
  public final TextView membersDmLabel;

  @NonNull
  public final TextView membersGroupCall;

  /**
   * A plain LinearLayout, so it shows whatever child views are added to it and provides no adapter
   * or recycling of its own.
   */
  @NonNull
  public final LinearLayout membersList;

  @NonNull
  public final TextView membersSelectToggle;

  @NonNull
  public final TextView membersTitle;

  /**
   * Called only from bind after every view has been found, which is why all fields can carry
   * NonNull.
   */
  private ActivityMembersBinding(@NonNull LinearLayout rootView, @NonNull TextView membersBack,
      @NonNull TextView membersChannel, @NonNull LinearLayout membersDmBanner,
      @NonNull TextView membersDmEnd, @NonNull TextView membersDmLabel,
      @NonNull TextView membersGroupCall, @NonNull LinearLayout membersList,
      @NonNull TextView membersSelectToggle, @NonNull TextView membersTitle) {
    this.rootView = rootView;
    this.membersBack = membersBack;
    this.membersChannel = membersChannel;
    this.membersDmBanner = membersDmBanner;
    this.membersDmEnd = membersDmEnd;
    this.membersDmLabel = membersDmLabel;
    this.membersGroupCall = membersGroupCall;
    this.membersList = membersList;
    this.membersSelectToggle = membersSelectToggle;
    this.membersTitle = membersTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMembersBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, layout_ attributes on the layout's root element are ignored until something
    // adds the root to a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMembersBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout params; attaching is done by addView below, so bind
    // always receives the layout's own root rather than the parent.
    View root = inflater.inflate(R.layout.activity_members, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMembersBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // The first null stops the search, so views after it are never looked up. With both
    // members_dm_end and members_title absent, the error names members_dm_end.
    missingId: {
      id = R.id.members_back;
      TextView membersBack = ViewBindings.findChildViewById(rootView, id);
      if (membersBack == null) {
        break missingId;
      }

      id = R.id.members_channel;
      TextView membersChannel = ViewBindings.findChildViewById(rootView, id);
      if (membersChannel == null) {
        break missingId;
      }

      id = R.id.members_dm_banner;
      LinearLayout membersDmBanner = ViewBindings.findChildViewById(rootView, id);
      if (membersDmBanner == null) {
        break missingId;
      }

      id = R.id.members_dm_end;
      TextView membersDmEnd = ViewBindings.findChildViewById(rootView, id);
      if (membersDmEnd == null) {
        break missingId;
      }

      id = R.id.members_dm_label;
      TextView membersDmLabel = ViewBindings.findChildViewById(rootView, id);
      if (membersDmLabel == null) {
        break missingId;
      }

      id = R.id.members_group_call;
      TextView membersGroupCall = ViewBindings.findChildViewById(rootView, id);
      if (membersGroupCall == null) {
        break missingId;
      }

      id = R.id.members_list;
      LinearLayout membersList = ViewBindings.findChildViewById(rootView, id);
      if (membersList == null) {
        break missingId;
      }

      id = R.id.members_select_toggle;
      TextView membersSelectToggle = ViewBindings.findChildViewById(rootView, id);
      if (membersSelectToggle == null) {
        break missingId;
      }

      id = R.id.members_title;
      TextView membersTitle = ViewBindings.findChildViewById(rootView, id);
      if (membersTitle == null) {
        break missingId;
      }

      // rootView must be a LinearLayout; the cast fails otherwise.
      return new ActivityMembersBinding((LinearLayout) rootView, membersBack, membersChannel,
          membersDmBanner, membersDmEnd, membersDmLabel, membersGroupCall, membersList,
          membersSelectToggle, membersTitle);
    }
    // getResourceName gives the package-qualified name. If the id is unknown to these resources,
    // it throws Resources.NotFoundException instead.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
