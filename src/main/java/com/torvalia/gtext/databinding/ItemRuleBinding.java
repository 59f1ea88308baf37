/*
 * Binds the views of one replacement rule card: original and replacement texts with their labels,
 * regex and ignore-case badges inside a badge row, a conflict text, an on/off switch, and edit and
 * delete buttons. inflate creates the card and passes the root to bind, which finds all eleven
 * children by id in a fixed order. bind returns a binding only when every lookup succeeds;
 * otherwise it throws with the resource name of the first absent id. The root must be a
 * MaterialCardView.
 */
package com.torvalia.gtext.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torvalia.gtext.R;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.materialswitch.MaterialSwitch;

public final class ItemRuleBinding implements ViewBinding {
  /**
   * Card root; every other field is a view found under it by id.
   */
  @NonNull
  private final MaterialCardView rootView;

  /**
   * Looked up by its own id, separately from the two badge views, so each needs its own id in the
   * layout.
   */
  @NonNull
  public final LinearLayout badgesRow;

  @NonNull
  public final TextView conflictTextView;

  @NonNull
  public final MaterialButton deleteButton;

  @NonNull
  public final MaterialButton editButton;

  @NonNull
  public final TextView ignoreCaseBadge;

  @NonNull
  public final TextView originalLabelTextView;

  @NonNull
  public final TextView originalTextView;

  @NonNull
  public final TextView regexBadge;

  @NonNull
  public final TextView replacementLabelTextView;

  @NonNull
  public final TextView replacementTextView;

  @NonNull
  public final MaterialSwitch ruleSwitch;

  /**
   * Private, so in this class instances come only from bind, once all eleven views are known.
   */
  private ItemRuleBinding(@NonNull MaterialCardView rootView, @NonNull LinearLayout badgesRow,
      @NonNull TextView conflictTextView, @NonNull MaterialButton deleteButton,
      @NonNull MaterialButton editButton, @NonNull TextView ignoreCaseBadge,
      @NonNull TextView originalLabelTextView, @NonNull TextView originalTextView,
      @NonNull TextView regexBadge, @NonNull TextView replacementLabelTextView,
      @NonNull TextView replacementTextView, @NonNull MaterialSwitch ruleSwitch) {
    this.rootView = rootView;
    this.badgesRow = badgesRow;
    this.conflictTextView = conflictTextView;
    this.deleteButton = deleteButton;
    this.editButton = editButton;
    this.ignoreCaseBadge = ignoreCaseBadge;
    this.originalLabelTextView = originalLabelTextView;
    this.originalTextView = originalTextView;
    this.regexBadge = regexBadge;
    this.replacementLabelTextView = replacementLabelTextView;
    this.replacementTextView = replacementTextView;
    this.ruleSwitch = ruleSwitch;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemRuleBinding inflate(@NonNull LayoutInflater inflater) {
    // Builds a detached card with no parent to size its layout params against.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemRuleBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Passing false leaves attaching to the addView call below, which needs a non-null parent.
    View root = inflater.inflate(R.layout.item_rule, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemRuleBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // The id is assigned before each search, so a break leaves it holding the id that was not
    // found. If the layout lacks regexBadge, the seven lookups before it succeed, the eighth
    // breaks, and the message names regexBadge.
    missingId: {
      id = R.id.badgesRow;
      // Null means no descendant of rootView has this id; a view of another class under the id
      // fails this assignment with ClassCastException.
      LinearLayout badgesRow = ViewBindings.findChildViewById(rootView, id);
      if (badgesRow == null) {
        break missingId;
      }

      id = R.id.conflictTextView;
      TextView conflictTextView = ViewBindings.findChildViewById(rootView, id);
      if (conflictTextView == null) {
        break missingId;
      }

      id = R.id.deleteButton;
      MaterialButton deleteButton = ViewBindings.findChildViewById(rootView, id);
      if (deleteButton == null) {
        break missingId;
      }

      id = R.id.editButton;
      MaterialButton editButton = ViewBindings.findChildViewById(rootView, id);
      if (editButton == null) {
        break missingId;
      }

      id = R.id.ignoreCaseBadge;
      TextView ignoreCaseBadge = ViewBindings.findChildViewById(rootView, id);
      if (ignoreCaseBadge == null) {
        break missingId;
      }

      id = R.id.originalLabelTextView;
      TextView originalLabelTextView = ViewBindings.findChildViewById(rootView, id);
      if (originalLabelTextView == null) {
        break missingId;
      }

      id = R.id.originalTextView;
      TextView originalTextView = ViewBindings.findChildViewById(rootView, id);
      if (originalTextView == null) {
        break missingId;
      }

      id = R.id.regexBadge;
      TextView regexBadge = ViewBindings.findChildViewById(rootView, id);
      if (regexBadge == null) {
        break missingId;
      }

      id = R.id.replacementLabelTextView;
      TextView replacementLabelTextView = ViewBindings.findChildViewById(rootView, id);
      if (replacementLabelTextView == null) {
        break missingId;
      }

      id = R.id.replacementTextView;
      TextView replacementTextView = ViewBindings.findChildViewById(rootView, id);
      if (replacementTextView == null) {
        break missingId;
      }

      id = R.id.ruleSwitch;
      MaterialSwitch ruleSwitch = ViewBindings.findChildViewById(rootView, id);
      if (ruleSwitch == null) {
        break missingId;
      }

      // Reached only after all eleven views are found; the root cast throws ClassCastException for
      // any type other than MaterialCardView.
      return new ItemRuleBinding((MaterialCardView) rootView, badgesRow, conflictTextView,
          deleteButton, editButton, ignoreCaseBadge, originalLabelTextView, originalTextView,
          regexBadge, replacementLabelTextView, replacementTextView, ruleSwitch);
    }
    // Turns the failing id into a resource name for the error text.
    String missingId = rootView.getResources().getResourceName(id);
    // The failure is reported as a NullPointerException whose message names the missing view.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
