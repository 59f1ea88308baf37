package com.torvalia.gtext.ui;

public final class GlobalRulesActivityKt {
    /**
     * Differs from "app_rules", so global and per-app rules never share a key.
     */
    private static final String KEY_GLOBAL_RULES = "global_rules";
}
