/*
 * Runs RuleListActivity.refreshList on the stored activity when setupType is 0, or startEditMode
 * for any other value, so one Runnable type serves both jobs.
 */
package com.torvalia.gtext.ui;

public final class RuleListTask implements Runnable {
  public RuleListActivity setupToggle;
  public final int setupType;

  public RuleListTask(int setupType) {
    this.setupType = setupType;
  }

  @Override
  public final void run() {
    int caseIndex = this.setupType;
    switch (caseIndex) {
      case 0:
        RuleListActivity ruleListActivity = setupToggle;
        RuleListActivity.refreshList(ruleListActivity);
        break;
      default:
        RuleListActivity ruleListActivity2 = setupToggle;
        RuleListActivity.startEditMode(ruleListActivity2);
        break;
    }
  }
}
