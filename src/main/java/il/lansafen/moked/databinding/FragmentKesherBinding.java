/*
 * Holds typed references to the views of the fragment_kesher layout, so callers can reach them
 * without repeated id lookups. Either inflate overload builds the view tree and then hands its
 * root to bind. bind can also be called directly on a tree that is already inflated. It resolves
 * each of the seventeen child views by id and passes them, with the root, to the private
 * constructor. The object only stores these references, so its fields stay fixed for the life of
 * that tree, and a missing child makes bind throw instead of producing a partial binding.
 */
package il.lansafen.moked.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import il.lansafen.moked.R;

public final class FragmentKesherBinding implements ViewBinding {
  /**
   * Root of the inflated tree; it is private and exposed only through getRoot, which keeps its
   * FrameLayout type for callers.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView bubble;

  @NonNull
  public final TextView connStatus;

  @NonNull
  public final LinearLayout groupsBarInner;

  @NonNull
  public final LinearLayout pttChannelBtn;

  @NonNull
  public final TextView pttChannelIcon;

  @NonNull
  public final TextView pttChannelName;

  @NonNull
  public final LinearLayout pttDmBanner;

  @NonNull
  public final TextView pttDmLabel;

  @NonNull
  public final TextView pttHeader;

  @NonNull
  public final TextView pttHeaderIcon;

  @NonNull
  public final TextView pttHoldBtn;

  @NonNull
  public final TextView pttMembersBtn;

  @NonNull
  public final LinearLayout pttPeersRow;

  @NonNull
  public final TextView pttSpeakingLine;

  @NonNull
  public final TextView pttState;

  @NonNull
  public final TextView statusCount;

  @NonNull
  public final LinearLayout statusMembersInner;

  /**
   * Private, so every instance comes from bind, which passes only non-null views.
   */
  private FragmentKesherBinding(@NonNull FrameLayout rootView, @NonNull TextView bubble,
      @NonNull TextView connStatus, @NonNull LinearLayout groupsBarInner,
      @NonNull LinearLayout pttChannelBtn, @NonNull TextView pttChannelIcon,
      @NonNull TextView pttChannelName, @NonNull LinearLayout pttDmBanner,
      @NonNull TextView pttDmLabel, @NonNull TextView pttHeader, @NonNull TextView pttHeaderIcon,
      @NonNull TextView pttHoldBtn, @NonNull TextView pttMembersBtn,
      @NonNull LinearLayout pttPeersRow, @NonNull TextView pttSpeakingLine,
      @NonNull TextView pttState, @NonNull TextView statusCount,
      @NonNull LinearLayout statusMembersInner) {
    this.rootView = rootView;
    this.bubble = bubble;
    this.connStatus = connStatus;
    this.groupsBarInner = groupsBarInner;
    this.pttChannelBtn = pttChannelBtn;
    this.pttChannelIcon = pttChannelIcon;
    this.pttChannelName = pttChannelName;
    this.pttDmBanner = pttDmBanner;
    this.pttDmLabel = pttDmLabel;
    this.pttHeader = pttHeader;
    this.pttHeaderIcon = pttHeaderIcon;
    this.pttHoldBtn = pttHoldBtn;
    this.pttMembersBtn = pttMembersBtn;
    this.pttPeersRow = pttPeersRow;
    this.pttSpeakingLine = pttSpeakingLine;
    this.pttState = pttState;
    this.statusCount = statusCount;
    this.statusMembersInner = statusMembersInner;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Overload with no parent: the root gets no layout params from a container and is not attached
   * anywhere.
   */
  @NonNull
  public static FragmentKesherBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentKesherBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false even when attaching, so inflate returns the layout's own
    // root rather than parent; passing parent still lets the inflater build layout params that
    // suit that parent.
    View root = inflater.inflate(R.layout.fragment_kesher, parent, false);
    // When attachToParent is true, parent must be non-null, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after the root is attached, so if a lookup fails the exception is thrown with the
    // root already added to parent.
    return bind(root);
  }

  /**
   * Never returns null: either every child is found or the method throws. rootView must be a
   * FrameLayout, because the constructor call casts it.
   */
  @NonNull
  public static FragmentKesherBinding bind(@NonNull View rootView) {
    // Look up each required child; the first missing id is reported below.
    int id;
    // Any failed lookup breaks out of this labeled block, past the return, to the error path
    // below, with id still holding the id that failed. For example, if bubble is found but
    // conn_status is not, the second break leaves id equal to R.id.conn_status, and that name ends
    // up in the message.
    missingId: {
      id = R.id.bubble;
      // The view's type is fixed by the local variable, so a view with this id but of another
      // class fails with ClassCastException at this assignment instead of yielding null.
      TextView bubble = ViewBindings.findChildViewById(rootView, id);
      if (bubble == null) {
        break missingId;
      }

      id = R.id.conn_status;
      TextView connStatus = ViewBindings.findChildViewById(rootView, id);
      if (connStatus == null) {
        break missingId;
      }

      id = R.id.groups_bar_inner;
      LinearLayout groupsBarInner = ViewBindings.findChildViewById(rootView, id);
      if (groupsBarInner == null) {
        break missingId;
      }

      id = R.id.ptt_channel_btn;
      LinearLayout pttChannelBtn = ViewBindings.findChildViewById(rootView, id);
      if (pttChannelBtn == null) {
        break missingId;
      }

      id = R.id.ptt_channel_icon;
      TextView pttChannelIcon = ViewBindings.findChildViewById(rootView, id);
      if (pttChannelIcon == null) {
        break missingId;
      }

      id = R.id.ptt_channel_name;
      TextView pttChannelName = ViewBindings.findChildViewById(rootView, id);
      if (pttChannelName == null) {
        break missingId;
      }

      id = R.id.ptt_dm_banner;
      LinearLayout pttDmBanner = ViewBindings.findChildViewById(rootView, id);
      if (pttDmBanner == null) {
        break missingId;
      }

      id = R.id.ptt_dm_label;
      TextView pttDmLabel = ViewBindings.findChildViewById(rootView, id);
      if (pttDmLabel == null) {
        break missingId;
      }

      id = R.id.ptt_header;
      TextView pttHeader = ViewBindings.findChildViewById(rootView, id);
      if (pttHeader == null) {
        break missingId;
      }

      id = R.id.ptt_header_icon;
      TextView pttHeaderIcon = ViewBindings.findChildViewById(rootView, id);
      if (pttHeaderIcon == null) {
        break missingId;
      }

      id = R.id.ptt_hold_btn;
      TextView pttHoldBtn = ViewBindings.findChildViewById(rootView, id);
      if (pttHoldBtn == null) {
        break missingId;
      }

      id = R.id.ptt_members_btn;
      TextView pttMembersBtn = ViewBindings.findChildViewById(rootView, id);
      if (pttMembersBtn == null) {
        break missingId;
      }

      id = R.id.ptt_peers_row;
      LinearLayout pttPeersRow = ViewBindings.findChildViewById(rootView, id);
      if (pttPeersRow == null) {
        break missingId;
      }

      id = R.id.ptt_speaking_line;
      TextView pttSpeakingLine = ViewBindings.findChildViewById(rootView, id);
      if (pttSpeakingLine == null) {
        break missingId;
      }

      id = R.id.ptt_state;
      TextView pttState = ViewBindings.findChildViewById(rootView, id);
      if (pttState == null) {
        break missingId;
      }

      id = R.id.status_count;
      TextView statusCount = ViewBindings.findChildViewById(rootView, id);
      if (statusCount == null) {
        break missingId;
      }

      id = R.id.status_members_inner;
      LinearLayout statusMembersInner = ViewBindings.findChildViewById(rootView, id);
      if (statusMembersInner == null) {
        break missingId;
      }

      // Reached only when all seventeen lookups succeeded; the cast assumes the layout root is a
      // FrameLayout, matching the return type of getRoot.
      return new FragmentKesherBinding((FrameLayout) rootView, bubble, connStatus, groupsBarInner,
          pttChannelBtn, pttChannelIcon, pttChannelName, pttDmBanner, pttDmLabel, pttHeader,
          pttHeaderIcon, pttHoldBtn, pttMembersBtn, pttPeersRow, pttSpeakingLine, pttState,
          statusCount, statusMembersInner);
    }
    // getResourceName turns the numeric id into a readable name of the form
    // package:id/conn_status; it would itself throw if these resources did not know the id.
    String missingId = rootView.getResources().getResourceName(id);
    // bind reports an incomplete layout with NullPointerException, so callers see one exception
    // type for every missing child.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
