/*
 * Binds the views of the activity_rule_list layout. inflate builds the view tree and passes the
 * root to bind, which looks up eight required descendants by id. bind takes rootContainer from the
 * root itself and stores all the views in an immutable holder. getRoot returns the root, and each
 * child is a public final field. If a child is missing, bind throws, so every field of a returned
 * instance is non-null.
 */
package com.torvalia.gtext.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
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
 * Created only through the static inflate and bind factories, since the constructor is private;
 * every field is final.
 */
public final class ActivityRuleListBinding implements ViewBinding {
  /**
   * The layout root, private and exposed through getRoot; rootContainer points to the same object.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final ExtendedFloatingActionButton addRuleButton;

  @NonNull
  public final AppBarLayout appBarLayout;

  /**
   * Held as a FrameLayout; bind assigns the lookup result to this type, so a view of a different
   * class under this id throws ClassCastException.
   */
  @NonNull
  public final FrameLayout contentContainer;

  @NonNull
  public final TextView emptyTextView;

  @NonNull
  public final LinearLayout emptyView;

  /**
   * Set by casting the root in bind rather than by an id lookup, so it always equals rootView.
   */
  @NonNull
  public final CoordinatorLayout rootContainer;

  @NonNull
  public final RecyclerView rulesRecyclerView;

  @NonNull
  public final TextInputEditText searchEditText;

  @NonNull
  public final MaterialToolbar toolbar;

  private ActivityRuleListBinding(@NonNull CoordinatorLayout rootView,
      @NonNull ExtendedFloatingActionButton addRuleButton, @NonNull AppBarLayout appBarLayout,
      @NonNull FrameLayout contentContainer, @NonNull TextView emptyTextView,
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
  public static ActivityRuleListBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, leaving the root detached and without container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityRuleListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Supplying parent lets the inflater create layout params that fit it, even though attaching
    // is done separately below.
    View root = inflater.inflate(R.layout.activity_rule_list, parent, false);
    // A true attachToParent requires a non-null parent, since addView is called on it unchecked.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityRuleListBinding bind(@NonNull View rootView) {
    // Updated before every lookup, so the throw after the block can name the view that failed.
    int id;
    // A null result from any lookup breaks out of this labeled block past the return to the throw.
    // For example, if addRuleButton is found but appBarLayout is not, id remains R.id.appBarLayout
    // and that name is reported.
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
      FrameLayout contentContainer = ViewBindings.findChildViewById(rootView, id);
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

      // The root is used as is, with no search, so this step has no null check and does not change
      // id.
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

      // Reached only when every lookup succeeded; the cast throws ClassCastException if the layout
      // root is not a CoordinatorLayout.
      return new ActivityRuleListBinding((CoordinatorLayout) rootView, addRuleButton, appBarLayout,
          contentContainer, emptyTextView, emptyView, rootContainer, rulesRecyclerView,
          searchEditText, toolbar);
    }
    // Maps the failing id to its resource name so the exception message is readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
