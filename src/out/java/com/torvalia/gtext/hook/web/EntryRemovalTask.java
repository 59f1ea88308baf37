/*
 * A Runnable that hands its entry and registry to WebViewRegistry.removeEntry; both fields must be
 * set before run.
 */
package com.torvalia.gtext.hook.web;

public final class EntryRemovalTask implements Runnable {
    public WebViewRegistry registry;
    public WebViewRegistry.Entry entry;

    @Override
    public void run() {
        WebViewRegistry.removeEntry(entry, registry);
    }
}
