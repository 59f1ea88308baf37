/*
 * Runnable whose kind picks one of five jobs. They deliver an update result, set an icon on an app
 * list holder, report a scope request result, bind an icon in the selection list, or start emoji
 * font metadata loading. The holder, text and info fields must be set before run, and their types
 * shift per kind: text is a String in kind 1, a Drawable in kind 3 and a ThreadPoolExecutor in the
 * default case.
 */
package com.torvalia.gtext.data;

import android.graphics.drawable.Drawable;

import androidx.recyclerview.widget.m0_2;

import com.torvalia.gtext.ui.AppInfo;
import com.torvalia.gtext.ui.AppListAdapter;
import com.torvalia.gtext.ui.AppSelectActivity;
import com.torvalia.gtext.ui.AppSelectActivity$requestScopeViaService$1;
import com.torvalia.gtext.ui.AppSelectAdapter;

import emoji.VersionedSnapshotFactory;

import fonts.FontMetadataLoader;
import fonts.LoadCallback;
import fonts.MetadataLoader;

import functions.BiCallback;

import java.lang.invoke.VarHandle;
import java.util.concurrent.ThreadPoolExecutor;

import loading.LoaderContext;

public final class BackgroundTask implements Runnable {
    public final int kind;
    public Object holder;
    public Object text;
    public Object info;

    public BackgroundTask(int kind) {
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                UpdateChecker.deliverUpdate((BiCallback) holder, (UpdateInfo) info, (String) text);
                break;
            case 1:
                AppListAdapter.applyIcon((AppListAdapter.AppHolder) holder, (String) text, (Drawable) info);
                break;
            case 2:
                AppSelectActivity$requestScopeViaService$1.onScopeResult((AppSelectActivity) holder, (String) text, (AppInfo) info);
                break;
            case 3:
                AppSelectAdapter.bindIcon((AppSelectAdapter.ViewHolder) holder, (AppInfo) info, (Drawable) text);
                break;
            default:
                {
                    LoaderContext loaderContext = (LoaderContext) holder;
                    VersionedSnapshotFactory factory = (VersionedSnapshotFactory) info;
                    ThreadPoolExecutor threadPoolExecutor = (ThreadPoolExecutor) text;
                    try {
                        m0_2 config = VersionedSnapshotFactory.createFontConfig(loaderContext.context);
                        // A null config means the device has no font provider; throwing sends that
                        // case down the same failure path as any load error.
                        if (config == null) {
                            throw new RuntimeException("EmojiCompat font provider not available on this device.");
                        }
                        FontMetadataLoader fontLoader = (FontMetadataLoader) config.b;
                        // The executor is assigned under the loader's lock so a load running on
                        // another thread reads it consistently.
                        synchronized (fontLoader.lock) {
                            fontLoader.executor = threadPoolExecutor;
                        }
                        MetadataLoader metadataLoader = (MetadataLoader) config.b;
                        LoadCallback loadCallback = new LoadCallback();
                        loadCallback.target = factory;
                        loadCallback.executor = threadPoolExecutor;
                        // The fence orders the callback's field writes before it is handed to
                        // load, so another thread picking it up sees target and executor set.
                        VarHandle.storeStoreFence();
                        metadataLoader.load(loadCallback);
                    } catch (Throwable e) {
                        // Any failure, including a missing provider, is reported to the factory,
                        // and the executor is shut down so its threads do not outlive the failed
                        // load.
                        factory.onLoadFailed(e);
                        threadPoolExecutor.shutdown();
                    }
                    break;
                }
        }
    }
}
