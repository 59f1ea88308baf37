/*
 * Holds typed references to the views of the settings screen layout, so callers read fields
 * instead of looking each view up by id. A caller gets an instance from inflate, which builds the
 * layout and hands its root to bind, or calls bind directly on a view tree that already holds this
 * layout. bind looks up fifteen required children in a fixed order and either returns a binding
 * whose fields are all set or throws with the name of the first id it could not find. The root
 * view must be a CoordinatorLayout, because bind casts it to that type.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torvalia.gtext.R;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.materialswitch.MaterialSwitch;

public final class ActivitySettingsBinding implements ViewBinding {
  /**
   * Root of the layout, kept private so callers reach it through getRoot.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  /**
   * Each public view field is final and set once by the constructor, so it refers to the same view
   * for the whole life of the binding.
   */
  @NonNull
  public final TextView aboutDescTextView;

  @NonNull
  public final TextView aboutLinksTextView;

  @NonNull
  public final LinearLayout aboutRow;

  @NonNull
  public final MaterialSwitch autoUpdateSwitch;

  @NonNull
  public final LinearLayout backupRow;

  @NonNull
  public final MaterialSwitch deepSwitch;

  @NonNull
  public final LinearLayout hideLauncherRow;

  @NonNull
  public final MaterialSwitch hideLauncherSwitch;

  @NonNull
  public final MaterialSwitch pauseSwitch;

  @NonNull
  public final LinearLayout restoreRow;

  @NonNull
  public final MaterialSwitch toastSwitch;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final LinearLayout updateRow;

  @NonNull
  public final TextView updateStatus;

  @NonNull
  public final TextView versionTextView;

  /**
   * Private, so in this class instances come only from bind, after every lookup has returned a
   * view.
   */
  private ActivitySettingsBinding(@NonNull CoordinatorLayout rootView,
      @NonNull TextView aboutDescTextView, @NonNull TextView aboutLinksTextView,
      @NonNull LinearLayout aboutRow, @NonNull MaterialSwitch autoUpdateSwitch,
      @NonNull LinearLayout backupRow, @NonNull MaterialSwitch deepSwitch,
      @NonNull LinearLayout hideLauncherRow, @NonNull MaterialSwitch hideLauncherSwitch,
      @NonNull MaterialSwitch pauseSwitch, @NonNull LinearLayout restoreRow,
      @NonNull MaterialSwitch toastSwitch, @NonNull MaterialToolbar toolbar,
      @NonNull LinearLayout updateRow, @NonNull TextView updateStatus,
      @NonNull TextView versionTextView) {
    this.rootView = rootView;
    this.aboutDescTextView = aboutDescTextView;
    this.aboutLinksTextView = aboutLinksTextView;
    this.aboutRow = aboutRow;
    this.autoUpdateSwitch = autoUpdateSwitch;
    this.backupRow = backupRow;
    this.deepSwitch = deepSwitch;
    this.hideLauncherRow = hideLauncherRow;
    this.hideLauncherSwitch = hideLauncherSwitch;
    this.pauseSwitch = pauseSwitch;
    this.restoreRow = restoreRow;
    this.toastSwitch = toastSwitch;
    this.toolbar = toolbar;
    this.updateRow = updateRow;
    this.updateStatus = updateStatus;
    this.versionTextView = versionTextView;
  }

  /**
   * Narrows ViewBinding's View return type to CoordinatorLayout, so callers get the concrete root
   * type without a cast.
   */
  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the inflater has no parent to build the root's layout params against, and
    // the returned root is attached to nothing.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the inflater from attaching; parent is still used to build the root's
    // layout params. When attachToParent is true, parent must be non-null, because addView is then
    // called on it.
    View root = inflater.inflate(R.layout.activity_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after the optional addView, so a missing view is reported after the root has
    // already been added to parent.
    return bind(root);
  }

  /**
   * Accepts any view whose subtree holds these ids, not only one produced by inflate above.
   */
  @NonNull
  public static ActivitySettingsBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // id is assigned before each lookup, so a failed lookup breaks out with that id still set. For
    // example, if the first five views are found but deepSwitch is absent, the break at that check
    // leaves id equal to R.id.deepSwitch.
    missingId: {
      id = R.id.aboutDescTextView;
      // findChildViewById returns null when no view under rootView has the id. Its result is
      // assigned without an explicit cast, so a view of another class under this id fails here
      // with ClassCastException.
      TextView aboutDescTextView = ViewBindings.findChildViewById(rootView, id);
      if (aboutDescTextView == null) {
        break missingId;
      }

      id = R.id.aboutLinksTextView;
      TextView aboutLinksTextView = ViewBindings.findChildViewById(rootView, id);
      if (aboutLinksTextView == null) {
        break missingId;
      }

      id = R.id.aboutRow;
      LinearLayout aboutRow = ViewBindings.findChildViewById(rootView, id);
      if (aboutRow == null) {
        break missingId;
      }

      id = R.id.autoUpdateSwitch;
      MaterialSwitch autoUpdateSwitch = ViewBindings.findChildViewById(rootView, id);
      if (autoUpdateSwitch == null) {
        break missingId;
      }

      id = R.id.backupRow;
      LinearLayout backupRow = ViewBindings.findChildViewById(rootView, id);
      if (backupRow == null) {
        break missingId;
      }

      id = R.id.deepSwitch;
      MaterialSwitch deepSwitch = ViewBindings.findChildViewById(rootView, id);
      if (deepSwitch == null) {
        break missingId;
      }

      id = R.id.hideLauncherRow;
      LinearLayout hideLauncherRow = ViewBindings.findChildViewById(rootView, id);
      if (hideLauncherRow == null) {
        break missingId;
      }

      id = R.id.hideLauncherSwitch;
      MaterialSwitch hideLauncherSwitch = ViewBindings.findChildViewById(rootView, id);
      if (hideLauncherSwitch == null) {
        break missingId;
      }

      id = R.id.pauseSwitch;
      MaterialSwitch pauseSwitch = ViewBindings.findChildViewById(rootView, id);
      if (pauseSwitch == null) {
        break missingId;
      }

      id = R.id.restoreRow;
      LinearLayout restoreRow = ViewBindings.findChildViewById(rootView, id);
      if (restoreRow == null) {
        break missingId;
      }

      id = R.id.toastSwitch;
      MaterialSwitch toastSwitch = ViewBindings.findChildViewById(rootView, id);
      if (toastSwitch == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.updateRow;
      LinearLayout updateRow = ViewBindings.findChildViewById(rootView, id);
      if (updateRow == null) {
        break missingId;
      }

      id = R.id.updateStatus;
      TextView updateStatus = ViewBindings.findChildViewById(rootView, id);
      if (updateStatus == null) {
        break missingId;
      }

      id = R.id.versionTextView;
      TextView versionTextView = ViewBindings.findChildViewById(rootView, id);
      if (versionTextView == null) {
        break missingId;
      }

      // Reached only when all fifteen lookups succeed; the cast fails with ClassCastException if
      // the root is not a CoordinatorLayout.
      return new ActivitySettingsBinding((CoordinatorLayout) rootView, aboutDescTextView,
          aboutLinksTextView, aboutRow, autoUpdateSwitch, backupRow, deepSwitch, hideLauncherRow,
          hideLauncherSwitch, pauseSwitch, restoreRow, toastSwitch, toolbar, updateRow, updateStatus,
          versionTextView);
    }
    // getResourceName turns the numeric id into its resource name, so the message names the view
    // rather than a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    // Control reaches this point only through one of the breaks above, and the missing view is
    // reported as a NullPointerException.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
