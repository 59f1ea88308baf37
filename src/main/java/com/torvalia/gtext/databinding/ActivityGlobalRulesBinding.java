/*
 * Binds the views of the activity_global_rules layout. inflate builds the view tree and passes its
 * root to bind, which looks up eight required descendants by id. bind takes a ninth view,
 * rootContainer, from the root itself, then stores everything in an immutable holder. Callers get
 * the root through getRoot and each child through a public final field. A missing child makes bind
 * throw, so no instance ever holds a null view.
 */
package com.torvalia.gtext.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.torvalia.gtext.R;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.google.android.material.textfield.TextInputEditText;

import androidx.viewbinding.ViewBindings;

/**
 * Views bindings for
 * {@code res/layout/activity_global_rules.xml}.
 */
public final class ActivityGlobalRulesBinding implements ViewBinding {
  /**
   * The layout root, private and returned by getRoot; it is the same object that rootContainer
   * exposes publicly.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final ExtendedFloatingActionButton addRuleButton;

  @NonNull
  public final AppBarLayout appBarLayout;

  @NonNull
  public final LinearLayout contentContainer;

  @NonNull
  public final TextView emptyTextView;

  @NonNull
  public final LinearLayout emptyView;

  /**
   * Not looked up by id: bind casts the root view to fill this field, so it always equals
   * rootView.
   */
  @NonNull
  public final CoordinatorLayout rootContainer;

  @NonNull
  public final RecyclerView rulesRecyclerView;

  @NonNull
  public final TextInputEditText searchEditText;

  @NonNull
  public final MaterialToolbar toolbar;

  private ActivityGlobalRulesBinding(@NonNull CoordinatorLayout rootView,
      @NonNull ExtendedFloatingActionButton addRuleButton, @NonNull AppBarLayout appBarLayout,
      @NonNull LinearLayout contentContainer, @NonNull TextView emptyTextView,
      @NonNull LinearLayout emptyView, @NonNull CoordinatorLayout rootContainer,
      @NonNull RecyclerView rulesRecyclerView, @NonNull TextInputEditText searchEditText,
      @NonNull MaterialToolbar toolbar) {
    this.rootView = rootView;
    this.addRuleButton = addRuleButton;
    this.appBarLayout = appBarLayout;
    this.contentContainer = contentContainer;
    this.emptyTextView = emptyTextView;
    this.emptyView = emptyView;
    this.rootContainer = rootContainer;
    this.rulesRecyclerView = rulesRecyclerView;
    this.searchEditText = searchEditText;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityGlobalRulesBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no container layout params and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityGlobalRulesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent lets the inflater give the root layout params that fit it, while the false
    // flag leaves attaching to the explicit step below.
    View root = inflater.inflate(R.layout.activity_global_rules, parent, false);
    // A true attachToParent requires a non-null parent, because addView is called on it without a
    // check.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityGlobalRulesBinding bind(@NonNull View rootView) {
    // Tracks the id currently being looked up, so the code after the block can report which view
    // was absent.
    int id;
    // Each failed lookup breaks out of this labeled block to the throw, skipping the return. For
    // example, if addRuleButton and appBarLayout are found but contentContainer is not, id is left
    // at R.id.contentContainer and that name goes into the message.
    missingId: {
      id = R.id.addRuleButton;
      ExtendedFloatingActionButton addRuleButton = ViewBindings.findChildViewById(rootView, id);
      if (addRuleButton == null) {
        break missingId;
      }

      id = R.id.appBarLayout;
      AppBarLayout appBarLayout = ViewBindings.findChildViewById(rootView, id);
      if (appBarLayout == null) {
        break missingId;
      }

      id = R.id.contentContainer;
      LinearLayout contentContainer = ViewBindings.findChildViewById(rootView, id);
      if (contentContainer == null) {
        break missingId;
      }

      id = R.id.emptyTextView;
      TextView emptyTextView = ViewBindings.findChildViewById(rootView, id);
      if (emptyTextView == null) {
        break missingId;
      }

      id = R.id.emptyView;
      LinearLayout emptyView = ViewBindings.findChildViewById(rootView, id);
      if (emptyView == null) {
        break missingId;
      }

      // The root is used directly rather than searched for, so this step has no null check and
      // cannot break out of the block; id keeps its previous value.
      CoordinatorLayout rootContainer = (CoordinatorLayout) rootView;

      id = R.id.rulesRecyclerView;
      RecyclerView rulesRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (rulesRecyclerView == null) {
        break missingId;
      }

      id = R.id.searchEditText;
      TextInputEditText searchEditText = ViewBindings.findChildViewById(rootView, id);
      if (searchEditText == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // Reached only after every lookup succeeds; the cast throws ClassCastException if the layout
      // root is not a CoordinatorLayout.
      return new ActivityGlobalRulesBinding((CoordinatorLayout) rootView, addRuleButton,
          appBarLayout, contentContainer, emptyTextView, emptyView, rootContainer, rulesRecyclerView,
          searchEditText, toolbar);
    }
    // Turns the failing id into its resource name for a readable exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
