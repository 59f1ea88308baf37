/*
 * Hands every touch event on the view to DraggableFabHelper.handleTouch with the stored helper,
 * and returns that result as whether the event was consumed.
 */
package com.torvalia.gtext.ui;

import android.view.MotionEvent;
import android.view.View;

public final class DraggableFabTouchListener implements View.OnTouchListener {
  public DraggableFabHelper fabDragHelper;

  @Override
  public final boolean onTouch(View view, MotionEvent event) {
    DraggableFabHelper helper = fabDragHelper;
    return DraggableFabHelper.handleTouch(helper, view, event);
  }
}
