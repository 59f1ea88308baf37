/*
 * Transform bound to a package name set after construction. Its selector picks a check on whether
 * an AppRule matches that package, the deletion of the package's app from a rule list, or a JSON
 * restore applied to a config snapshot.
 */
package com.torvalia.gtext.data;

import functions.SnapshotTransform;

import java.util.List;

public final class AppRuleCallback implements SnapshotTransform {
    public final int selector;
    public String packageName;

    public AppRuleCallback(int selector) {
        this.selector = selector;
    }

    @Override
    public final Object invoke(Object value) {
        int selector = this.selector;
        String packageName = this.packageName;
        switch (selector) {
            case 0:
                return RulesRepository.matchesPackage(packageName, (AppRule) value);
            case 1:
                return RulesRepository.applyDeleteApp(packageName, (List) value);
            default:
                return RulesRepository.applyRestoreJson(packageName, (ConfigSnapshot) value);
        }
    }
}
