/*
 * Binds the views of one app card in a list: an icon, the app and package names, a rule count, an
 * on/off switch, and a delete button. The card can be inflated fresh through inflate, or an
 * already inflated card can be wrapped with bind. bind resolves six child ids in order and throws,
 * naming the first absent id, instead of returning a partly filled binding. The root must be a
 * MaterialCardView, because it is cast to that type.
 */
package com.torvalia.gtext.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torvalia.gtext.R;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.imageview.ShapeableImageView;
import com.google.android.material.materialswitch.MaterialSwitch;

public final class ItemAppBinding implements ViewBinding {
  /**
   * Card root, returned by getRoot typed as MaterialCardView.
   */
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final ShapeableImageView appIconImageView;

  @NonNull
  public final TextView appNameTextView;

  @NonNull
  public final MaterialSwitch appSwitch;

  @NonNull
  public final MaterialButton deleteButton;

  @NonNull
  public final TextView packageNameTextView;

  @NonNull
  public final TextView ruleCountTextView;

  /**
   * Private, so a binding in this class is built only by bind, after all six lookups have
   * succeeded.
   */
  private ItemAppBinding(@NonNull MaterialCardView rootView,
      @NonNull ShapeableImageView appIconImageView, @NonNull TextView appNameTextView,
      @NonNull MaterialSwitch appSwitch, @NonNull MaterialButton deleteButton,
      @NonNull TextView packageNameTextView, @NonNull TextView ruleCountTextView) {
    this.rootView = rootView;
    this.appIconImageView = appIconImageView;
    this.appNameTextView = appNameTextView;
    this.appSwitch = appSwitch;
    this.deleteButton = deleteButton;
    this.packageNameTextView = packageNameTextView;
    this.ruleCountTextView = ruleCountTextView;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemAppBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemAppBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflated unattached so that attaching stays under the control of the attachToParent flag; a
    // list adapter would pass a parent for layout params and false.
    View root = inflater.inflate(R.layout.item_app, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemAppBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // The lookups run in a fixed order, so if several ids are absent, only the first in that order
    // is reported. If deleteButton and ruleCountTextView are both absent, the message names
    // deleteButton.
    missingId: {
      id = R.id.appIconImageView;
      ShapeableImageView appIconImageView = ViewBindings.findChildViewById(rootView, id);
      if (appIconImageView == null) {
        break missingId;
      }

      id = R.id.appNameTextView;
      TextView appNameTextView = ViewBindings.findChildViewById(rootView, id);
      if (appNameTextView == null) {
        break missingId;
      }

      id = R.id.appSwitch;
      MaterialSwitch appSwitch = ViewBindings.findChildViewById(rootView, id);
      if (appSwitch == null) {
        break missingId;
      }

      id = R.id.deleteButton;
      MaterialButton deleteButton = ViewBindings.findChildViewById(rootView, id);
      if (deleteButton == null) {
        break missingId;
      }

      id = R.id.packageNameTextView;
      TextView packageNameTextView = ViewBindings.findChildViewById(rootView, id);
      if (packageNameTextView == null) {
        break missingId;
      }

      id = R.id.ruleCountTextView;
      TextView ruleCountTextView = ViewBindings.findChildViewById(rootView, id);
      if (ruleCountTextView == null) {
        break missingId;
      }

      // The cast fails with ClassCastException when the root is not a MaterialCardView.
      return new ItemAppBinding((MaterialCardView) rootView, appIconImageView, appNameTextView,
          appSwitch, deleteButton, packageNameTextView, ruleCountTextView);
    }
    // The resource name makes the thrown message name the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
