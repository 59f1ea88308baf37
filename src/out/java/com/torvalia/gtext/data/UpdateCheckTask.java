/*
 * Runnable that calls UpdateChecker.runCheck with the context, interval, listener and forced flag
 * stored in its fields, which must be set before run.
 */
package com.torvalia.gtext.data;

import android.content.Context;

import functions.BiCallback;

public final class UpdateCheckTask implements Runnable {
    public long intervalMillis;
    public BiCallback listener;
    public boolean forced;
    public Context context;

    @Override
    public final void run() {
        UpdateChecker.runCheck(this.context, this.intervalMillis, this.listener, this.forced);
    }
}
