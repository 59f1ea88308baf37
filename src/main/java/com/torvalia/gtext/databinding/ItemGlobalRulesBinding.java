/*
 * Binds the card that represents global rules in a list, holding a title and a subtitle text view.
 * inflate builds the card and passes its root to bind, which looks up the subtitle first and then
 * the title. If either one is absent, bind throws with that id's resource name. The root must be a
 * MaterialCardView.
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
import com.google.android.material.card.MaterialCardView;

/**
 * A binding for one global rules card; a new binding is made for each card inflated or bound.
 */
public final class ItemGlobalRulesBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final TextView globalSubtitleTextView;

  @NonNull
  public final TextView globalTitleTextView;

  private ItemGlobalRulesBinding(@NonNull MaterialCardView rootView,
      @NonNull TextView globalSubtitleTextView, @NonNull TextView globalTitleTextView) {
    // Fields are final and set only here, so both text views stay fixed for the life of the
    // binding.
    this.rootView = rootView;
    this.globalSubtitleTextView = globalSubtitleTextView;
    this.globalTitleTextView = globalTitleTextView;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemGlobalRulesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemGlobalRulesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater leaves the root unattached; addView below attaches it only when attachToParent
    // is true.
    View root = inflater.inflate(R.layout.item_global_rules, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemGlobalRulesBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // Because the subtitle is checked first, a layout missing both views is reported by the
    // subtitle id; after a break, id holds whichever lookup failed.
    missingId: {
      id = R.id.globalSubtitleTextView;
      TextView globalSubtitleTextView = ViewBindings.findChildViewById(rootView, id);
      if (globalSubtitleTextView == null) {
        break missingId;
      }

      id = R.id.globalTitleTextView;
      TextView globalTitleTextView = ViewBindings.findChildViewById(rootView, id);
      if (globalTitleTextView == null) {
        break missingId;
      }

      // Both lookups have succeeded here; a root that is not a MaterialCardView fails at this
      // cast.
      return new ItemGlobalRulesBinding((MaterialCardView) rootView, globalSubtitleTextView,
          globalTitleTextView);
    }
    // The message carries the resource name of the missing view, not its number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
