/*
 * Wraps the rule edit dialog layout in an object whose fields are its input views: two text
 * fields, two switches, and a toggle group with four style buttons. inflate builds the layout
 * without attaching it and passes the root to bind, unless the caller asks for the root to be
 * added to a parent. bind finds the nine views by id, one after another, and stops at the first
 * one that is absent by throwing with its resource name. The root view must be a LinearLayout,
 * which bind casts it to.
 */
package com.torvalia.gtext.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torvalia.gtext.R;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.materialswitch.MaterialSwitch;
import com.google.android.material.textfield.TextInputEditText;

public final class DialogRuleEditBinding implements ViewBinding {
  /**
   * Dialog root, exposed through getRoot rather than as a public field.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialSwitch ignoreCaseSwitch;

  @NonNull
  public final TextInputEditText originalEditText;

  @NonNull
  public final MaterialSwitch regexSwitch;

  @NonNull
  public final TextInputEditText replacementEditText;

  @NonNull
  public final MaterialButton styleBold;

  @NonNull
  public final MaterialButton styleDefault;

  @NonNull
  public final MaterialButton styleItalic;

  @NonNull
  public final MaterialButton styleRed;

  /**
   * The group that contains the four style buttons above; the buttons and the group are each
   * looked up separately by their own ids.
   */
  @NonNull
  public final MaterialButtonToggleGroup styleToggleGroup;

  /**
   * Only bind calls this, once every view has been found, so no field is left null.
   */
  private DialogRuleEditBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialSwitch ignoreCaseSwitch, @NonNull TextInputEditText originalEditText,
      @NonNull MaterialSwitch regexSwitch, @NonNull TextInputEditText replacementEditText,
      @NonNull MaterialButton styleBold, @NonNull MaterialButton styleDefault,
      @NonNull MaterialButton styleItalic, @NonNull MaterialButton styleRed,
      @NonNull MaterialButtonToggleGroup styleToggleGroup) {
    this.rootView = rootView;
    this.ignoreCaseSwitch = ignoreCaseSwitch;
    this.originalEditText = originalEditText;
    this.regexSwitch = regexSwitch;
    this.replacementEditText = replacementEditText;
    this.styleBold = styleBold;
    this.styleDefault = styleDefault;
    this.styleItalic = styleItalic;
    this.styleRed = styleRed;
    this.styleToggleGroup = styleToggleGroup;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogRuleEditBinding inflate(@NonNull LayoutInflater inflater) {
    // Shortcut for a detached root with no parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogRuleEditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches here; addView below does it when asked, and a null parent with
    // attachToParent true fails at that call.
    View root = inflater.inflate(R.layout.dialog_rule_edit, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogRuleEditBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // Each lookup writes its id before searching, so after a break id holds the id of the view
    // that was not found. If styleBold is absent, for instance, id is R.id.styleBold at the throw,
    // even though the views checked earlier were found.
    missingId: {
      id = R.id.ignoreCaseSwitch;
      // A null result from findChildViewById means no descendant of rootView carries this id.
      MaterialSwitch ignoreCaseSwitch = ViewBindings.findChildViewById(rootView, id);
      if (ignoreCaseSwitch == null) {
        break missingId;
      }

      id = R.id.originalEditText;
      TextInputEditText originalEditText = ViewBindings.findChildViewById(rootView, id);
      if (originalEditText == null) {
        break missingId;
      }

      id = R.id.regexSwitch;
      MaterialSwitch regexSwitch = ViewBindings.findChildViewById(rootView, id);
      if (regexSwitch == null) {
        break missingId;
      }

      id = R.id.replacementEditText;
      TextInputEditText replacementEditText = ViewBindings.findChildViewById(rootView, id);
      if (replacementEditText == null) {
        break missingId;
      }

      id = R.id.styleBold;
      MaterialButton styleBold = ViewBindings.findChildViewById(rootView, id);
      if (styleBold == null) {
        break missingId;
      }

      id = R.id.styleDefault;
      MaterialButton styleDefault = ViewBindings.findChildViewById(rootView, id);
      if (styleDefault == null) {
        break missingId;
      }

      id = R.id.styleItalic;
      MaterialButton styleItalic = ViewBindings.findChildViewById(rootView, id);
      if (styleItalic == null) {
        break missingId;
      }

      id = R.id.styleRed;
      MaterialButton styleRed = ViewBindings.findChildViewById(rootView, id);
      if (styleRed == null) {
        break missingId;
      }

      id = R.id.styleToggleGroup;
      MaterialButtonToggleGroup styleToggleGroup = ViewBindings.findChildViewById(rootView, id);
      if (styleToggleGroup == null) {
        break missingId;
      }

      // All nine views exist at this point; casting a root of any other type than LinearLayout
      // throws ClassCastException.
      return new DialogRuleEditBinding((LinearLayout) rootView, ignoreCaseSwitch, originalEditText,
          regexSwitch, replacementEditText, styleBold, styleDefault, styleItalic, styleRed,
          styleToggleGroup);
    }
    // Converts the failing id to its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
