/*
 * Binds the views of the activity_main layout. inflate builds the view tree from that layout and
 * passes the root to bind. bind looks up thirteen required descendants by id, takes rootContainer
 * from the root itself, and stores all of them in an immutable holder. Callers reach the root
 * through getRoot and every child through a public final field. bind either returns a holder whose
 * fields are all non-null or throws, naming the first view it could not find.
 */
package com.torvalia.gtext.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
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
 * {@code res/layout/activity_main.xml}.
 */
public final class ActivityMainBinding implements ViewBinding {
  /**
   * The layout root, kept private and returned by getRoot; rootContainer refers to the same
   * object.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final ExtendedFloatingActionButton addButton;

  @NonNull
  public final AppBarLayout appBarLayout;

  @NonNull
  public final RecyclerView appsRecyclerView;

  /**
   * captureDot, channelDot, rootDot and overviewTextView are all plain TextView references; bind
   * checks each for null but sets no text or state on them.
   */
  @NonNull
  public final TextView captureDot;

  @NonNull
  public final TextView channelDot;

  @NonNull
  public final ConstraintLayout contentContainer;

  @NonNull
  public final LinearLayout emptyView;

  @NonNull
  public final LinearLayout letterIndexBar;

  @NonNull
  public final TextView overviewTextView;

  /**
   * Filled by casting the root in bind, not by an id lookup, so it is always the same view as
   * rootView.
   */
  @NonNull
  public final CoordinatorLayout rootContainer;

  @NonNull
  public final TextView rootDot;

  @NonNull
  public final LinearLayout searchContainer;

  @NonNull
  public final TextInputEditText searchEditText;

  @NonNull
  public final MaterialToolbar toolbar;

  /**
   * Takes views that bind has already verified; the constructor does no lookups or checks of its
   * own.
   */
  private ActivityMainBinding(@NonNull CoordinatorLayout rootView,
      @NonNull ExtendedFloatingActionButton addButton, @NonNull AppBarLayout appBarLayout,
      @NonNull RecyclerView appsRecyclerView, @NonNull TextView captureDot,
      @NonNull TextView channelDot, @NonNull ConstraintLayout contentContainer,
      @NonNull LinearLayout emptyView, @NonNull LinearLayout letterIndexBar,
      @NonNull TextView overviewTextView, @NonNull CoordinatorLayout rootContainer,
      @NonNull TextView rootDot, @NonNull LinearLayout searchContainer,
      @NonNull TextInputEditText searchEditText, @NonNull MaterialToolbar toolbar) {
    this.rootView = rootView;
    this.addButton = addButton;
    this.appBarLayout = appBarLayout;
    this.appsRecyclerView = appsRecyclerView;
    this.captureDot = captureDot;
    this.channelDot = channelDot;
    this.contentContainer = contentContainer;
    this.emptyView = emptyView;
    this.letterIndexBar = letterIndexBar;
    this.overviewTextView = overviewTextView;
    this.rootContainer = rootContainer;
    this.rootDot = rootDot;
    this.searchContainer = searchContainer;
    this.searchEditText = searchEditText;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root is not attached and gets no layout params from a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is given to the inflater only so the root gets matching layout params; attachment is
    // left to the explicit addView step.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    // A true attachToParent needs a non-null parent, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // Set before each lookup, so after a break it holds the id of the view that was not found.
    int id;
    // A null result breaks out of this labeled block to the throw, so the lookups below work as an
    // ordered checklist that stops at the first gap. For example, if the first three views are
    // found but captureDot is not, id stays at R.id.captureDot and only that name is reported,
    // even if later views are also missing.
    missingId: {
      id = R.id.addButton;
      ExtendedFloatingActionButton addButton = ViewBindings.findChildViewById(rootView, id);
      if (addButton == null) {
        break missingId;
      }

      id = R.id.appBarLayout;
      AppBarLayout appBarLayout = ViewBindings.findChildViewById(rootView, id);
      if (appBarLayout == null) {
        break missingId;
      }

      id = R.id.appsRecyclerView;
      RecyclerView appsRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (appsRecyclerView == null) {
        break missingId;
      }

      id = R.id.captureDot;
      TextView captureDot = ViewBindings.findChildViewById(rootView, id);
      if (captureDot == null) {
        break missingId;
      }

      id = R.id.channelDot;
      TextView channelDot = ViewBindings.findChildViewById(rootView, id);
      if (channelDot == null) {
        break missingId;
      }

      id = R.id.contentContainer;
      // findChildViewById is generic, so the result is assigned straight to ConstraintLayout; a
      // view of another type under this id fails with ClassCastException rather than the
      // missing-view exception.
      ConstraintLayout contentContainer = ViewBindings.findChildViewById(rootView, id);
      if (contentContainer == null) {
        break missingId;
      }

      id = R.id.emptyView;
      LinearLayout emptyView = ViewBindings.findChildViewById(rootView, id);
      if (emptyView == null) {
        break missingId;
      }

      id = R.id.letterIndexBar;
      LinearLayout letterIndexBar = ViewBindings.findChildViewById(rootView, id);
      if (letterIndexBar == null) {
        break missingId;
      }

      id = R.id.overviewTextView;
      TextView overviewTextView = ViewBindings.findChildViewById(rootView, id);
      if (overviewTextView == null) {
        break missingId;
      }

      // The root is taken directly instead of being searched for, so this step needs no null check
      // and leaves id unchanged.
      CoordinatorLayout rootContainer = (CoordinatorLayout) rootView;

      id = R.id.rootDot;
      TextView rootDot = ViewBindings.findChildViewById(rootView, id);
      if (rootDot == null) {
        break missingId;
      }

      id = R.id.searchContainer;
      LinearLayout searchContainer = ViewBindings.findChildViewById(rootView, id);
      if (searchContainer == null) {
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

      // Reached only when all thirteen lookups succeeded; the cast throws ClassCastException if
      // the layout root is not a CoordinatorLayout.
      return new ActivityMainBinding((CoordinatorLayout) rootView, addButton, appBarLayout,
          appsRecyclerView, captureDot, channelDot, contentContainer, emptyView, letterIndexBar,
          overviewTextView, rootContainer, rootDot, searchContainer, searchEditText, toolbar);
    }
    // Resolves the failing id to its resource name, so the exception identifies the view by name
    // rather than by number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
