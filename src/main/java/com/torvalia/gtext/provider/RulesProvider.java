package com.torvalia.gtext.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import kotlin.io.FilesKt;

import java.io.File;
import java.nio.charset.StandardCharsets;

/**
 * ContentProvider exposing the rules JSON
 * URI: content://com.torvalia.gtext.rules/rules
 */
public final class RulesProvider extends ContentProvider {

    public static final String AUTHORITY = "com.torvalia.gtext.rules";
    public static final String RULES_PATH = "rules";
    private static final String RULES_FILE = "rules.json";

    // UriMatcher codes
    private static final int MATCH_RULES = 1;

    /**
     * Built in the constructor, it maps only the authority plus the rules path to MATCH_RULES;
     * every other URI yields UriMatcher.NO_MATCH, which is -1.
     */
    private final UriMatcher uriMatcher;

    public RulesProvider() {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(AUTHORITY, RULES_PATH, MATCH_RULES);
    }

    @Override
    public boolean onCreate() {
        // Returning true reports a successful start; nothing is loaded here because query reads
        // the file again on every call.
        return true;
    }

    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection,
                        @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        
        // projection, selection, selectionArgs and sortOrder are ignored, because the single data
        // column is fixed.
        int match = uriMatcher.match(uri);
        if (match == MATCH_RULES) {
            try {
                Context ctx = getContext();
                // With no context, or when getExternalFilesDir returns null, the parent is null
                // and RULES_FILE is resolved as a relative path.
                File rulesFile = new File(ctx != null ? ctx.getExternalFilesDir(null) : null, RULES_FILE);
                String rulesJson = "[]";
                // A missing file produces the same "[]" as an empty rule set, so callers cannot
                // tell the two apart.
                if (rulesFile.exists()) {
                    rulesJson = FilesKt.readText(rulesFile, StandardCharsets.UTF_8);
                }
                MatrixCursor cursor = new MatrixCursor(new String[]{"data"});
                cursor.addRow(new Object[]{rulesJson});
                return cursor;
            } catch (Exception e) {
                MatrixCursor cursor = new MatrixCursor(new String[]{"data"});
                cursor.addRow(new Object[]{"[]"});
                return cursor;
            }
        }
        return null;
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        int match = uriMatcher.match(uri);
        if (match == MATCH_RULES) {
            return "application/json";
        }
        return null;
    }

    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
        // Writes are not supported: insert returns null, and delete and update report zero rows
        // without touching the file.
        return null;
    }

    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection,
                      @Nullable String[] selectionArgs) {
        return 0;
    }

    /**
     * Built from AUTHORITY and RULES_PATH, so it is exactly the URI that uriMatcher accepts;
     * Companion exposes it as getCONTENT_URI().
     */
    private static final Uri CONTENT_URI =
            Uri.parse("content://" + AUTHORITY + "/" + RULES_PATH);

    public static final Companion Companion = new Companion();

    public static final class Companion {
        private Companion() {}

        public final Uri getCONTENT_URI() {
            return RulesProvider.CONTENT_URI;
        }
    }
}
