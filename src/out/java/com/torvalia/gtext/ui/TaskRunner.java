/*
 * Runs one indexed job when executed. taskType 0 calls AppSelectActivity.check with the activity
 * in taskTarget, taskIndex and taskData cast to f4.l_2. Type 1 calls h on the b field of
 * taskTarget, and any other type calls h on taskTarget itself; both pass the same index and data.
 */
package com.torvalia.gtext.ui;

public final class TaskRunner implements Runnable {
  public Object taskData;
  public int taskIndex;
  public Object taskTarget;
  public final int taskType;

  public TaskRunner(int taskType) {
    this.taskType = taskType;
  }

  @Override
  public final void run() {
    int caseIndex = this.taskType;
    switch (caseIndex) {
      case 0:
        AppSelectActivity activity = (AppSelectActivity) taskTarget;
        int index = taskIndex;
        AppSelectActivity.check(activity, index, (f4.l_2) taskData);
        break;
      case 1:
        h1.a_2 holder = (h1.a_2) taskTarget;
        int index2 = taskIndex;
        holder.b.h(index2, taskData);
        break;
      default:
        a1.k_2 replacer = (a1.k_2) taskTarget;
        int index3 = taskIndex;
        replacer.h(index3, taskData);
        break;
    }
  }
}
