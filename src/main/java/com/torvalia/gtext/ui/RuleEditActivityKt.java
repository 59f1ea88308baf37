package com.torvalia.gtext.ui;

public final class RuleEditActivityKt {
    /**
     * RuleEditActivity.saveRule uses this same string as a literal, so change both together.
     */
    private static final String KEY_APP_RULES = "app_rules";
}
