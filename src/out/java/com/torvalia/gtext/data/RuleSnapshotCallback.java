/*
 * Passes a config snapshot to RulesRepository.applyRuleEnabled with the package name, timestamp
 * and enabled flag held in its fields.
 */
package com.torvalia.gtext.data;

import functions.SnapshotTransform;

public final class RuleSnapshotCallback implements SnapshotTransform {
    public long timestamp;
    public String packageName;
    public boolean enabled;

    @Override
    public final Object invoke(Object input) {
        return RulesRepository.applyRuleEnabled(this.packageName, this.timestamp, this.enabled, (ConfigSnapshot) input);
    }
}
