/*
 * Finishes an app selection step for the held activity and AppInfo. Kind 0 expects an
 * XposedService and calls onServiceResolved; any other kind expects a SaveResult and calls
 * onAppSaved. The value's type must match the kind, or the cast fails.
 */
package com.torvalia.gtext.ui;

import com.torvalia.gtext.data.SaveResult;

import io.github.libxposed.service.XposedService;

public final class AppSelectCallback implements f4.Function1 {
  public final int kind;
  public AppSelectActivity activity;
  public AppInfo info;

  public AppSelectCallback(int kind) {
    this.kind = kind;
  }

  @Override
  public final Object invoke(Object value) {
    switch (kind) {
      case 0:
        return AppSelectActivity.onServiceResolved(activity, info, (XposedService) value);
      default:
        return AppSelectActivity.onAppSaved(activity, info, (SaveResult) value);
    }
  }
}
