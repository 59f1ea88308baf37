/*
 * One ThreadFactory for six executors, chosen by kind: 0 config publishing, 1 repository
 * connections, 2 update checks, 3 module reloads, 4 icon loading, and any other value the UI write
 * queue. Each case hands thread creation to that owner's own factory method.
 */
package com.torvalia.gtext.data;

import com.torvalia.gtext.hook.GTextModule;
import com.torvalia.gtext.ui.AppListAdapter;
import com.torvalia.gtext.ui.UiWriteQueue;

import java.util.concurrent.ThreadFactory;

public final class ExecutorThreadFactory implements ThreadFactory {
    public final int kind;

    public ExecutorThreadFactory(int kind) {
        this.kind = kind;
    }

    @Override
    public final Thread newThread(Runnable command) {
        switch (this.kind) {
            case 0:
                return ConfigPublisher.newDaemonThread(command);
            case 1:
                return RulesRepository.createConnectionThread(command);
            case 2:
                return UpdateChecker.newCheckThread(command);
            case 3:
                return GTextModule.newReloadThread(command);
            case 4:
                return AppListAdapter.newIconThread(command);
            default:
                return UiWriteQueue.newDaemonThread(command);
        }
    }
}
