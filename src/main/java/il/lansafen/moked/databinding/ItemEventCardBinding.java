/*
 * Gives typed access to the four child views of the item_event_card layout, which has a
 * LinearLayout root. Inflation and binding work as in the other bindings: inflate hands its root
 * to bind, and bind looks up each view by id before building the instance. The first id not found
 * raises a NullPointerException naming it.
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

public final class ItemEventCardBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout eventAttachments;

  @NonNull
  public final TextView eventBody;

  @NonNull
  public final TextView eventChip;

  /**
   * Typed as plain View, so a view of any class with this id satisfies the lookup, and no cast can
   * fail for it.
   */
  @NonNull
  public final View eventDot;

  private ItemEventCardBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout eventAttachments, @NonNull TextView eventBody,
      @NonNull TextView eventChip, @NonNull View eventDot) {
    this.rootView = rootView;
    this.eventAttachments = eventAttachments;
    this.eventBody = eventBody;
    this.eventChip = eventChip;
    this.eventDot = eventDot;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemEventCardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemEventCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false so the root returned is the card itself. It is added to
    // parent only on request, and parent must be non-null in that case.
    View root = inflater.inflate(R.layout.item_event_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemEventCardBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Checked in the order attachments, body, chip, dot. If both body and dot are absent, only
      // event_body appears in the exception message.
      id = R.id.event_attachments;
      LinearLayout eventAttachments = ViewBindings.findChildViewById(rootView, id);
      if (eventAttachments == null) {
        break missingId;
      }

      id = R.id.event_body;
      TextView eventBody = ViewBindings.findChildViewById(rootView, id);
      if (eventBody == null) {
        break missingId;
      }

      id = R.id.event_chip;
      TextView eventChip = ViewBindings.findChildViewById(rootView, id);
      if (eventChip == null) {
        break missingId;
      }

      id = R.id.event_dot;
      View eventDot = ViewBindings.findChildViewById(rootView, id);
      if (eventDot == null) {
        break missingId;
      }

      // The root must be a LinearLayout; another class throws ClassCastException here, after all
      // four lookups succeed.
      return new ItemEventCardBinding((LinearLayout) rootView, eventAttachments, eventBody,
          eventChip, eventDot);
    }
    // Resolves the failing id to its qualified resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
