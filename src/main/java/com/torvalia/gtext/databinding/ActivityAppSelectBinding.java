/*
 * Binds the views of the activity_app_select layout. Either inflate builds the view tree and hands
 * its root to bind, or a caller passes bind an existing tree. bind looks up eight required child
 * views by id and stores them with the root in an immutable holder. Callers reach the root through
 * getRoot and each child through a public final field. If any child is missing, bind throws
 * instead of returning a partly filled holder, so every field in a live instance is non-null.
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
import com.google.android.material.materialswitch.MaterialSwitch;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.google.android.material.textfield.TextInputEditText;

import androidx.viewbinding.ViewBindings;

/**
 * Instances come only from the static inflate and bind factories, because the constructor is
 * private; every field is final and assigned exactly once.
 */
public final class ActivityAppSelectBinding implements ViewBinding {
  /**
   * The layout root, cast to CoordinatorLayout in bind, kept private and exposed only through
   * getRoot.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final AppBarLayout appBarLayout;

  @NonNull
  public final RecyclerView appsRecyclerView;

  @NonNull
  public final LinearLayout loadingLayout;

  @NonNull
  public final TextView loadingTextView;

  @NonNull
  public final CircularProgressIndicator progressBar;

  @NonNull
  public final TextInputEditText searchEditText;

  @NonNull
  public final MaterialSwitch showSystemAppsSwitch;

  @NonNull
  public final MaterialToolbar toolbar;

  private ActivityAppSelectBinding(@NonNull CoordinatorLayout rootView,
      @NonNull AppBarLayout appBarLayout, @NonNull RecyclerView appsRecyclerView,
      @NonNull LinearLayout loadingLayout, @NonNull TextView loadingTextView,
      @NonNull CircularProgressIndicator progressBar, @NonNull TextInputEditText searchEditText,
      @NonNull MaterialSwitch showSystemAppsSwitch, @NonNull MaterialToolbar toolbar) {
    this.rootView = rootView;
    this.appBarLayout = appBarLayout;
    this.appsRecyclerView = appsRecyclerView;
    this.loadingLayout = loadingLayout;
    this.loadingTextView = loadingTextView;
    this.progressBar = progressBar;
    this.searchEditText = searchEditText;
    this.showSystemAppsSwitch = showSystemAppsSwitch;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAppSelectBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a container and is not
    // attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAppSelectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed to the inflater even when not attaching so the root receives layout
    // params suited to that parent; attaching, when asked for, happens separately just below.
    View root = inflater.inflate(R.layout.activity_app_select, parent, false);
    // A true attachToParent requires a non-null parent, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAppSelectBinding bind(@NonNull View rootView) {
    // Holds the id of the lookup in progress, so after a break it still names the view that was
    // not found.
    int id;
    // A failed lookup breaks out of this labeled block, skips the return and falls through to the
    // throw. For example, if appBarLayout is found but appsRecyclerView is not, id stays at
    // R.id.appsRecyclerView and that name is reported. Lookups stop at the first missing view.
    missingId: {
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

      id = R.id.loadingLayout;
      LinearLayout loadingLayout = ViewBindings.findChildViewById(rootView, id);
      if (loadingLayout == null) {
        break missingId;
      }

      id = R.id.loadingTextView;
      TextView loadingTextView = ViewBindings.findChildViewById(rootView, id);
      if (loadingTextView == null) {
        break missingId;
      }

      id = R.id.progressBar;
      CircularProgressIndicator progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.searchEditText;
      TextInputEditText searchEditText = ViewBindings.findChildViewById(rootView, id);
      if (searchEditText == null) {
        break missingId;
      }

      id = R.id.showSystemAppsSwitch;
      MaterialSwitch showSystemAppsSwitch = ViewBindings.findChildViewById(rootView, id);
      if (showSystemAppsSwitch == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // Reached only when all eight lookups succeeded; the cast requires the layout root to be a
      // CoordinatorLayout and otherwise throws ClassCastException.
      return new ActivityAppSelectBinding((CoordinatorLayout) rootView, appBarLayout,
          appsRecyclerView, loadingLayout, loadingTextView, progressBar, searchEditText,
          showSystemAppsSwitch, toolbar);
    }
    // Converts the numeric id into its resource name, so the message shows a readable name rather
    // than an integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
