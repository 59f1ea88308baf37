/*
 * STAND-IN: not the libxposed API artifact (no registry serves it). It holds only the members
 * GText's hook module calls, in the shape of libxposed API 101.
 */
package io.github.libxposed.api;

import android.content.SharedPreferences;

import java.lang.reflect.Executable;

/**
 * Super class of module entries (listed in META-INF/xposed/java_init.list). The framework creates
 * one per process, attaches itself, then sends the lifecycle callbacks.
 */
public abstract class XposedModule implements XposedInterface, XposedModuleInterface {
    private XposedInterface base;

    public final void attachFramework(XposedInterface base) {
        this.base = base;
    }

    @Override
    public final HookBuilder hook(Executable origin) {
        return base.hook(origin);
    }

    @Override
    public final SharedPreferences getRemotePreferences(String group) {
        return base.getRemotePreferences(group);
    }
}
