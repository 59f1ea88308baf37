/*
 * Holds typed references to the child views of the activity_rule_edit layout, with a LinearLayout
 * as the root. Callers either inflate the layout through inflate, which hands the new root to
 * bind, or pass an already inflated root straight to bind. bind looks up each required child by ID
 * and throws a NullPointerException naming the first ID it cannot find, so a binding that is
 * returned has every field non-null.
 */
package com.torvalia.gtext.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.torvalia.gtext.R;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;

import androidx.viewbinding.ViewBindings;

/**
 * Every field is public and final, set once by the private constructor, which only bind calls.
 */
public final class ActivityRuleEditBinding {

    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final MaterialButton cancelButton;

    @NonNull
    public final TextInputEditText originalTextEditText;

    @NonNull
    public final TextInputEditText replacementTextEditText;

    @NonNull
    public final TextView restartAppHintTextView;

    @NonNull
    public final MaterialButton saveButton;

    @NonNull
    public final Toolbar toolbar;

    private ActivityRuleEditBinding(
            @NonNull LinearLayout rootView,
            @NonNull MaterialButton cancelButton,
            @NonNull TextInputEditText originalTextEditText,
            @NonNull TextInputEditText replacementTextEditText,
            @NonNull TextView restartAppHintTextView,
            @NonNull MaterialButton saveButton,
            @NonNull Toolbar toolbar
    ) {
        this.rootView = rootView;
        this.cancelButton = cancelButton;
        this.originalTextEditText = originalTextEditText;
        this.replacementTextEditText = replacementTextEditText;
        this.restartAppHintTextView = restartAppHintTextView;
        this.saveButton = saveButton;
        this.toolbar = toolbar;
    }

    @NonNull
    public static ActivityRuleEditBinding bind(@NonNull View view) {
        // id is declared outside the labeled block so that after a break it still holds the ID of
        // the view that was not found, for use in the error message.
        int id;
        // Each lookup below assigns id first and breaks out of this block on null; reaching the
        // return means all six views were found.
        missingId:
        {
            id = R.id.cancelButton;
            @Nullable MaterialButton cancelButton = (MaterialButton) ViewBindings.findChildViewById(view, id);
            if (cancelButton == null) {
                break missingId;
            }

            id = R.id.originalTextEditText;
            @Nullable TextInputEditText originalTextEditText = (TextInputEditText) ViewBindings.findChildViewById(view, id);
            if (originalTextEditText == null) {
                break missingId;
            }

            id = R.id.replacementTextEditText;
            @Nullable TextInputEditText replacementTextEditText = (TextInputEditText) ViewBindings.findChildViewById(view, id);
            if (replacementTextEditText == null) {
                break missingId;
            }

            id = R.id.restartAppHintTextView;
            @Nullable TextView restartAppHintTextView = (TextView) ViewBindings.findChildViewById(view, id);
            if (restartAppHintTextView == null) {
                break missingId;
            }

            id = R.id.saveButton;
            @Nullable MaterialButton saveButton = (MaterialButton) ViewBindings.findChildViewById(view, id);
            if (saveButton == null) {
                break missingId;
            }

            id = R.id.toolbar;
            @Nullable Toolbar toolbar = (Toolbar) ViewBindings.findChildViewById(view, id);
            if (toolbar == null) {
                break missingId;
            }

            // The root is cast to LinearLayout without a check, so a view whose root is another
            // type throws ClassCastException here.
            return new ActivityRuleEditBinding((LinearLayout) view, cancelButton,
                    originalTextEditText, replacementTextEditText, restartAppHintTextView, saveButton,
                    toolbar);
        }
        // getResourceName turns the numeric ID into its full package:type/name form, so a missing
        // save button is reported with a name ending in id/saveButton.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    @NonNull
    public static ActivityRuleEditBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent, so the root's layout params are not resolved against any
        // container.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityRuleEditBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean savedState
    ) {
        // Inflates with attachToRoot false so that the parent still supplies the layout params,
        // then adds the root by hand only when savedState is true; parent must be non-null in that
        // case.
        @NonNull View root = inflater.inflate(R.layout.activity_rule_edit, parent, false);
        if (savedState) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }
}
