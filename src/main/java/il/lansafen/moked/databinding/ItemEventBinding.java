/*
 * Gives typed access to the views of the item_event layout, so callers can work with them without
 * looking each one up again. The two inflate overloads build the view tree from
 * R.layout.item_event and then hand its root to bind, which callers can also use on a root they
 * inflated themselves. bind finds all 25 required child views by id and passes them, with the
 * root, to the private constructor. That constructor stores each one in a final field. If any view
 * is absent, no binding is returned at all: the first missing id is reported in a
 * NullPointerException.
 */
package il.lansafen.moked.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import il.lansafen.moked.R;

public final class ItemEventBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot. That method returns it as a FrameLayout because
   * bind casts the root to that class.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LinearLayout actionRow;

  @NonNull
  public final MaterialButton addDeviceBtn;

  @NonNull
  public final TextView address;

  @NonNull
  public final TextView attachDispatcherLabel;

  @NonNull
  public final TextView attachFieldLabel;

  @NonNull
  public final HorizontalScrollView attachmentsScroll;

  @NonNull
  public final LinearLayout attachmentsStrip;

  @NonNull
  public final TextView badge;

  @NonNull
  public final LinearLayout callerBlock;

  @NonNull
  public final TextView callerName;

  @NonNull
  public final TextView callerPhone;

  @NonNull
  public final LinearLayout card;

  @NonNull
  public final MaterialButton closeEventBtn;

  @NonNull
  public final TextView closedBadge;

  @NonNull
  public final HorizontalScrollView fieldAttachmentsScroll;

  @NonNull
  public final LinearLayout fieldAttachmentsStrip;

  @NonNull
  public final TextView message;

  @NonNull
  public final TextInputEditText notes;

  @NonNull
  public final TextInputLayout notesLayout;

  @NonNull
  public final MaterialButton notesSendBtn;

  @NonNull
  public final LinearLayout respondersBlock;

  @NonNull
  public final LinearLayout respondersContainer;

  @NonNull
  public final TextView respondersHeader;

  @NonNull
  public final TextView time;

  @NonNull
  public final TextView title;

  private ItemEventBinding(@NonNull FrameLayout rootView, @NonNull LinearLayout actionRow,
      @NonNull MaterialButton addDeviceBtn, @NonNull TextView address,
      @NonNull TextView attachDispatcherLabel, @NonNull TextView attachFieldLabel,
      @NonNull HorizontalScrollView attachmentsScroll, @NonNull LinearLayout attachmentsStrip,
      @NonNull TextView badge, @NonNull LinearLayout callerBlock, @NonNull TextView callerName,
      @NonNull TextView callerPhone, @NonNull LinearLayout card, @NonNull MaterialButton closeEventBtn,
      @NonNull TextView closedBadge, @NonNull HorizontalScrollView fieldAttachmentsScroll,
      @NonNull LinearLayout fieldAttachmentsStrip, @NonNull TextView message,
      @NonNull TextInputEditText notes, @NonNull TextInputLayout notesLayout,
      @NonNull MaterialButton notesSendBtn, @NonNull LinearLayout respondersBlock,
      @NonNull LinearLayout respondersContainer, @NonNull TextView respondersHeader,
      @NonNull TextView time, @NonNull TextView title) {
    this.rootView = rootView;
    this.actionRow = actionRow;
    this.addDeviceBtn = addDeviceBtn;
    this.address = address;
    this.attachDispatcherLabel = attachDispatcherLabel;
    this.attachFieldLabel = attachFieldLabel;
    this.attachmentsScroll = attachmentsScroll;
    this.attachmentsStrip = attachmentsStrip;
    this.badge = badge;
    this.callerBlock = callerBlock;
    this.callerName = callerName;
    this.callerPhone = callerPhone;
    this.card = card;
    this.closeEventBtn = closeEventBtn;
    this.closedBadge = closedBadge;
    this.fieldAttachmentsScroll = fieldAttachmentsScroll;
    this.fieldAttachmentsStrip = fieldAttachmentsStrip;
    this.message = message;
    this.notes = notes;
    this.notesLayout = notesLayout;
    this.notesSendBtn = notesSendBtn;
    this.respondersBlock = respondersBlock;
    this.respondersContainer = respondersContainer;
    this.respondersHeader = respondersHeader;
    this.time = time;
    this.title = title;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Passes a null parent and false, so the root gets no layout params from a container. The view
   * it returns is not attached to anything.
   */
  @NonNull
  public static ItemEventBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemEventBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates against the parent but always with attachToRoot false. The parent still shapes the
    // root's LayoutParams, while inflate returns the layout root itself and not the parent, which
    // is what bind needs.
    View root = inflater.inflate(R.layout.item_event, parent, false);
    // When attachToParent is true, parent must be non-null, or addView throws a
    // NullPointerException. Adding the view here keeps the root's LayoutParams from the inflate
    // call above.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemEventBinding bind(@NonNull View rootView) {
    // Declared outside the labeled block so that, after a break, it still holds the id whose
    // lookup failed. The error path below reads it.
    int id;
    // The labeled block is an early exit. Any null lookup breaks to the code after the block, and
    // the return inside is reached only when every view was found.
    missingId: {
      // The lookups run in a fixed order, and only the first failure is reported. For example, if
      // both card and title are absent, the search stops at card, the twelfth lookup, and title is
      // never checked.
      id = R.id.action_row;
      // findChildViewById searches the descendants of rootView, not rootView itself. If rootView
      // is not a ViewGroup, every lookup yields null, so action_row is the id reported. A view
      // that matches the id but has another class fails with ClassCastException at this
      // assignment.
      LinearLayout actionRow = ViewBindings.findChildViewById(rootView, id);
      if (actionRow == null) {
        break missingId;
      }

      id = R.id.add_device_btn;
      MaterialButton addDeviceBtn = ViewBindings.findChildViewById(rootView, id);
      if (addDeviceBtn == null) {
        break missingId;
      }

      id = R.id.address;
      TextView address = ViewBindings.findChildViewById(rootView, id);
      if (address == null) {
        break missingId;
      }

      id = R.id.attach_dispatcher_label;
      TextView attachDispatcherLabel = ViewBindings.findChildViewById(rootView, id);
      if (attachDispatcherLabel == null) {
        break missingId;
      }

      id = R.id.attach_field_label;
      TextView attachFieldLabel = ViewBindings.findChildViewById(rootView, id);
      if (attachFieldLabel == null) {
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

      id = R.id.badge;
      TextView badge = ViewBindings.findChildViewById(rootView, id);
      if (badge == null) {
        break missingId;
      }

      id = R.id.caller_block;
      LinearLayout callerBlock = ViewBindings.findChildViewById(rootView, id);
      if (callerBlock == null) {
        break missingId;
      }

      id = R.id.caller_name;
      TextView callerName = ViewBindings.findChildViewById(rootView, id);
      if (callerName == null) {
        break missingId;
      }

      id = R.id.caller_phone;
      TextView callerPhone = ViewBindings.findChildViewById(rootView, id);
      if (callerPhone == null) {
        break missingId;
      }

      id = R.id.card;
      LinearLayout card = ViewBindings.findChildViewById(rootView, id);
      if (card == null) {
        break missingId;
      }

      id = R.id.close_event_btn;
      MaterialButton closeEventBtn = ViewBindings.findChildViewById(rootView, id);
      if (closeEventBtn == null) {
        break missingId;
      }

      id = R.id.closed_badge;
      TextView closedBadge = ViewBindings.findChildViewById(rootView, id);
      if (closedBadge == null) {
        break missingId;
      }

      id = R.id.field_attachments_scroll;
      HorizontalScrollView fieldAttachmentsScroll = ViewBindings.findChildViewById(rootView, id);
      if (fieldAttachmentsScroll == null) {
        break missingId;
      }

      id = R.id.field_attachments_strip;
      LinearLayout fieldAttachmentsStrip = ViewBindings.findChildViewById(rootView, id);
      if (fieldAttachmentsStrip == null) {
        break missingId;
      }

      id = R.id.message;
      TextView message = ViewBindings.findChildViewById(rootView, id);
      if (message == null) {
        break missingId;
      }

      id = R.id.notes;
      // The view with this id must be a TextInputEditText; a plain EditText would fail the
      // implicit cast.
      TextInputEditText notes = ViewBindings.findChildViewById(rootView, id);
      if (notes == null) {
        break missingId;
      }

      id = R.id.notes_layout;
      TextInputLayout notesLayout = ViewBindings.findChildViewById(rootView, id);
      if (notesLayout == null) {
        break missingId;
      }

      id = R.id.notes_send_btn;
      MaterialButton notesSendBtn = ViewBindings.findChildViewById(rootView, id);
      if (notesSendBtn == null) {
        break missingId;
      }

      id = R.id.responders_block;
      LinearLayout respondersBlock = ViewBindings.findChildViewById(rootView, id);
      if (respondersBlock == null) {
        break missingId;
      }

      id = R.id.responders_container;
      LinearLayout respondersContainer = ViewBindings.findChildViewById(rootView, id);
      if (respondersContainer == null) {
        break missingId;
      }

      id = R.id.responders_header;
      TextView respondersHeader = ViewBindings.findChildViewById(rootView, id);
      if (respondersHeader == null) {
        break missingId;
      }

      id = R.id.time;
      TextView time = ViewBindings.findChildViewById(rootView, id);
      if (time == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // The cast to FrameLayout runs only after all lookups have succeeded. A root of another
      // ViewGroup class therefore passes every lookup and then throws ClassCastException here, not
      // the missing-view error.
      return new ItemEventBinding((FrameLayout) rootView, actionRow, addDeviceBtn, address,
          attachDispatcherLabel, attachFieldLabel, attachmentsScroll, attachmentsStrip, badge,
          callerBlock, callerName, callerPhone, card, closeEventBtn, closedBadge,
          fieldAttachmentsScroll, fieldAttachmentsStrip, message, notes, notesLayout,
          notesSendBtn, respondersBlock, respondersContainer, respondersHeader, time, title);
    }
    // The name comes back in qualified form, e.g. "il.lansafen.moked:id/notes" when the notes view
    // is absent. getResourceName throws Resources.NotFoundException if id is not a known resource.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view is reported as a NullPointerException, not a custom exception. Callers that
    // catch it see the resource name after the fixed prefix.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
