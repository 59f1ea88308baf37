/*
 * Calls a no-argument MainActivity method and returns its result. Kind 0 calls onGlobalRulesClick,
 * kind 1 provideRepository, and any other kind getSearchQuery.
 */
package com.torvalia.gtext.ui;

public final class MainActivitySupplier implements f4.Function0 {
  public final int kind;
  public MainActivity activity;

  public MainActivitySupplier(int kind) {
    this.kind = kind;
  }

  @Override
  public final Object invoke() {
    switch (kind) {
      case 0:
        return MainActivity.onGlobalRulesClick(activity);
      case 1:
        return MainActivity.provideRepository(activity);
      default:
        return MainActivity.getSearchQuery(activity);
    }
  }
}
