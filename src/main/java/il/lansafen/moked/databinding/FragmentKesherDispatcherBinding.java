/*
 * Gives typed access to the eight child views of the fragment_kesher_dispatcher layout, several of
 * which use the same ids as FragmentKesherBinding. Inflation goes through the two inflate
 * overloads into bind. bind looks up each child in a fixed order and, on success, passes them with
 * the FrameLayout root to the private constructor. At the first missing id it throws instead.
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

public final class FragmentKesherDispatcherBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LinearLayout pttChannelBtn;

  @NonNull
  public final TextView pttChannelName;

  @NonNull
  public final TextView pttHeader;

  @NonNull
  public final TextView pttHoldBtn;

  @NonNull
  public final TextView pttSpeakingLine;

  @NonNull
  public final TextView pttState;

  @NonNull
  public final TextView sosBtn;

  @NonNull
  public final TextView sosStatus;

  private FragmentKesherDispatcherBinding(@NonNull FrameLayout rootView,
      @NonNull LinearLayout pttChannelBtn, @NonNull TextView pttChannelName,
      @NonNull TextView pttHeader, @NonNull TextView pttHoldBtn,
      @NonNull TextView pttSpeakingLine, @NonNull TextView pttState, @NonNull TextView sosBtn,
      @NonNull TextView sosStatus) {
    this.rootView = rootView;
    this.pttChannelBtn = pttChannelBtn;
    this.pttChannelName = pttChannelName;
    this.pttHeader = pttHeader;
    this.pttHoldBtn = pttHoldBtn;
    this.pttSpeakingLine = pttSpeakingLine;
    this.pttState = pttState;
    this.sosBtn = sosBtn;
    this.sosStatus = sosStatus;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentKesherDispatcherBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentKesherDispatcherBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so bind receives the layout root rather than parent; any attaching
    // happens on the next line and needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_kesher_dispatcher, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentKesherDispatcherBinding bind(@NonNull View rootView) {
    // Look up each required child; the first missing id is reported below.
    int id;
    // Each failed check breaks out of this block to the throw, leaving id set to the view that was
    // not found. The lookup order decides which id is reported when several are absent: with both
    // sos_btn and sos_status missing, the message names sos_btn.
    missingId: {
      id = R.id.ptt_channel_btn;
      LinearLayout pttChannelBtn = ViewBindings.findChildViewById(rootView, id);
      if (pttChannelBtn == null) {
        break missingId;
      }

      id = R.id.ptt_channel_name;
      TextView pttChannelName = ViewBindings.findChildViewById(rootView, id);
      if (pttChannelName == null) {
        break missingId;
      }

      id = R.id.ptt_header;
      TextView pttHeader = ViewBindings.findChildViewById(rootView, id);
      if (pttHeader == null) {
        break missingId;
      }

      id = R.id.ptt_hold_btn;
      TextView pttHoldBtn = ViewBindings.findChildViewById(rootView, id);
      if (pttHoldBtn == null) {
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

      id = R.id.sos_btn;
      TextView sosBtn = ViewBindings.findChildViewById(rootView, id);
      if (sosBtn == null) {
        break missingId;
      }

      id = R.id.sos_status;
      TextView sosStatus = ViewBindings.findChildViewById(rootView, id);
      if (sosStatus == null) {
        break missingId;
      }

      // Runs only when all eight lookups returned non-null; rootView must be a FrameLayout, or
      // this cast fails.
      return new FragmentKesherDispatcherBinding((FrameLayout) rootView, pttChannelBtn, pttChannelName,
          pttHeader, pttHoldBtn, pttSpeakingLine, pttState, sosBtn, sosStatus);
    }
    // Converts the failing id into its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
