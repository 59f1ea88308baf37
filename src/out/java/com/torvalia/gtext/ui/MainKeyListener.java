/*
 * Lets MainActivity.shouldExclude decide each key event on a dialog; a true result marks the key
 * as handled.
 */
package com.torvalia.gtext.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

public final class MainKeyListener implements DialogInterface.OnKeyListener {
  @Override
  public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
    return MainActivity.shouldExclude(dialog, keyCode, event);
  }
}
