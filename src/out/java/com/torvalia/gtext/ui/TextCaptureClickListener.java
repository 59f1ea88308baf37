/*
 * Passes a view click with the stored TextCaptureService to dispatchCaptureItemClick for
 * clickTargetKind 0, to invokeCallback for 1, or to handleCaptureAction for any other value.
 * clickTarget is read on each click, so reassigning it changes the target of later clicks.
 */
package com.torvalia.gtext.ui;

import android.view.View;

public final class TextCaptureClickListener implements View.OnClickListener {
  public TextCaptureService clickTarget;
  public final int clickTargetKind;

  public TextCaptureClickListener(int clickTargetKind) {
    this.clickTargetKind = clickTargetKind;
  }

  @Override
  public final void onClick(View v) {
    int caseIndex = this.clickTargetKind;
    switch (caseIndex) {
      case 0:
        TextCaptureService service = clickTarget;
        TextCaptureService.dispatchCaptureItemClick(service, v);
        break;
      case 1:
        TextCaptureService service2 = clickTarget;
        TextCaptureService.invokeCallback(service2, v);
        break;
      default:
        TextCaptureService service3 = clickTarget;
        TextCaptureService.handleCaptureAction(service3, v);
        break;
    }
  }
}
