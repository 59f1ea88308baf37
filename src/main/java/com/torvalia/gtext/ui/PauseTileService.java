/*
 * Provides a quick settings tile that shows and toggles the saved paused flag in RulesRepository.
 * A click submits the toggle to UiWriteQueue along with a callback. The callback refreshes the
 * tile and, when the save failed, shows the repository's message in a toast.
 */
package com.torvalia.gtext.ui;

import android.service.quicksettings.Tile;
import android.service.quicksettings.TileService;
import android.widget.Toast;

import com.torvalia.gtext.data.RulesRepository;
import com.torvalia.gtext.data.SaveResult;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

/// Exposes a quick settings tile for pausing and resuming rule execution.
public final class PauseTileService extends TileService {
    @Override
    public void onStartListening() {
        super.onStartListening();
        updateTile();
    }

    @Override
    public void onClick() {
        super.onClick();
        RulesRepository repo = RulesRepository.Companion.get(getApplicationContext());
        Function0<SaveResult> toggle = () -> togglePausedState(repo);
        Function1<SaveResult, Unit> callback = result -> handleSaveResult(this, result);
        UiWriteQueue.INSTANCE.submit(toggle, callback);
    }

    public static Unit handleSaveResult(PauseTileService service, SaveResult result) {
        return applyResult(service, result);
    }

    public static SaveResult togglePausedState(RulesRepository repo) {
        return togglePaused(repo);
    }

    private static SaveResult togglePaused(RulesRepository repo) {
        // Reads the current flag and writes its negation, so two clicks bring it back to where it
        // started.
        return repo.setPaused(!repo.isPaused());
    }

    private static Unit applyResult(
            PauseTileService service,
            SaveResult result
    ) {
        service.updateTile();
        if (!result.getSuccess()) {
            Toast.makeText(service.getApplicationContext(), result.getMessage(), Toast.LENGTH_LONG).show();
        }
        // Returns Unit so the method fits the Function1 callback type.
        return Unit.INSTANCE;
    }

    private void updateTile() {
        Tile tile = getQsTile();
        // getQsTile gives null when no tile is bound, and then there is nothing to update.
        if (tile == null) return;

        RulesRepository repo = RulesRepository.Companion.get(getApplicationContext());
        boolean paused = repo.isPaused();
        // The tile shows as active while rules are paused, not while replacement is running.
        tile.setState(paused ? Tile.STATE_ACTIVE : Tile.STATE_INACTIVE);
        tile.setLabel(paused ? "已保存暂停设置" : "GText 替换开关");
        tile.setSubtitle(paused ? "点击恢复" : "点击暂停");
        tile.updateTile();
    }
}
