/*
 * Stand-in for io.github.libxposed:service (not served by any registry). It works in-process: the scope is a
 * list held here, and remote preferences are the shared in-memory RemotePreferences that the hook side reads.
 * Only the members that GText calls, plus a public constructor for whatever plays the framework.
 */
package io.github.libxposed.service;

import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

public final class XposedService {

    public interface OnScopeEventListener {
        default void onScopeRequestApproved(List<String> approved) {
        }

        default void onScopeRequestFailed(String message) {
        }
    }

    private final String frameworkName;
    private final String frameworkVersion;
    private final long frameworkVersionCode;
    private final List<String> scope = new ArrayList<>();

    public XposedService(String frameworkName, String frameworkVersion, long frameworkVersionCode) {
        this.frameworkName = frameworkName;
        this.frameworkVersion = frameworkVersion;
        this.frameworkVersionCode = frameworkVersionCode;
    }

    public String getFrameworkName() {
        return frameworkName;
    }

    public String getFrameworkVersion() {
        return frameworkVersion;
    }

    public long getFrameworkVersionCode() {
        return frameworkVersionCode;
    }

    public synchronized List<String> getScope() {
        return new ArrayList<>(scope);
    }

    /** Adds the packages to the module's scope and reports them approved. */
    public void requestScope(List<String> packages, OnScopeEventListener listener) {
        synchronized (this) {
            for (String pkg : packages) {
                if (!scope.contains(pkg)) scope.add(pkg);
            }
        }
        listener.onScopeRequestApproved(new ArrayList<>(packages));
    }

    public SharedPreferences getRemotePreferences(String group) {
        return RemotePreferences.forGroup(group);
    }
}
