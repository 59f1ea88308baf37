/*
 * Calls one of three static activity operations chosen by kind and returns its result. Kind 0
 * calls GlobalRulesActivity.saveRules and any other kind RuleListActivity.saveRules, each with
 * flag and argument. Kind 1 calls MainActivity.setAppEnabled2 with an AppRule.
 */
package com.torvalia.gtext.ui;

import com.torvalia.gtext.data.AppRule;

public final class ActivityCallable implements f4.Function0 {
    public final int kind;
    /**
     * The activity, flag and argument fields must be set before invoke. An activity or argument
     * whose class does not fit the kind throws ClassCastException.
     */
    public f.AppCompatActivity activity;
    public boolean flag;
    public Object argument;

    public ActivityCallable(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            case 0:
                return GlobalRulesActivity.saveRules(
                        (GlobalRulesActivity) activity, flag,
                        (f4.Function1) argument);
            case 1:
                return MainActivity.setAppEnabled2(
                        (MainActivity) activity, (AppRule) argument, flag);
            default:
                return RuleListActivity.saveRules(
                        (RuleListActivity) activity, flag,
                        (f4.Function1) argument);
        }
    }
}
