package com.torvalia.gtext.ui;

public final class AppSelectActivityKt {
    /**
     * Must equal the "app_rules" literal that RuleEditActivity.saveRule reads and writes.
     */
    private static final String KEY_APP_RULES = "app_rules";
}
