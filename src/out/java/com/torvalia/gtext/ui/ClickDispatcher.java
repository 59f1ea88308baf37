/*
 * Forwards a view click to one of four static handlers chosen by clickType: onItemClick in
 * AppSelectAdapter, onLetterClick and onAppRuleClick in MainActivity, and onTextClick in
 * TextCaptureService for type 3 and any other value.
 */
package com.torvalia.gtext.ui;

import android.view.View;

import com.torvalia.gtext.data.AppRule;

public final class ClickDispatcher implements View.OnClickListener {
  public Object clickData;
  public Object clickTarget;
  public final int clickType;

  public ClickDispatcher(int clickType) {
    this.clickType = clickType;
  }

  @Override
  public final void onClick(View v) {
    int caseIndex = this.clickType;
    // clickTarget and clickData are cast per branch at click time, not when the listener is built,
    // so clickType 1 with an AppRule payload throws ClassCastException at the String cast.
    switch (caseIndex) {
      case 0:
        AppSelectAdapter adapter = (AppSelectAdapter) clickTarget;
        AppInfo appInfo = (AppInfo) clickData;
        AppSelectAdapter.onItemClick(adapter, appInfo, v);
        break;
      case 1:
        MainActivity mainActivity = (MainActivity) clickTarget;
        String text = (String) clickData;
        MainActivity.onLetterClick(mainActivity, text, v);
        break;
      case 2:
        MainActivity mainActivity2 = (MainActivity) clickTarget;
        AppRule appRule = (AppRule) clickData;
        MainActivity.onAppRuleClick(mainActivity2, appRule, v);
        break;
      default:
        TextCaptureService service = (TextCaptureService) clickTarget;
        String text2 = (String) clickData;
        TextCaptureService.onTextClick(service, text2, v);
        break;
    }
  }
}
