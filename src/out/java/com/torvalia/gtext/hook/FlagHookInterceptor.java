/*
 * Binds two boolean flags and a module to a hook, so each intercepted call runs
 * GTextModule.runCustomTextViewsHook with them. A flag that was never set is false.
 */
package com.torvalia.gtext.hook;

import io.github.libxposed.api.XposedInterface;

public final class FlagHookInterceptor implements XposedInterface.Hooker {
    public boolean enabledFlag;
    public boolean secondFlag;
    public GTextModule module;

    @Override
    public final Object intercept(XposedInterface.Chain chain) {
        return GTextModule.runCustomTextViewsHook(module, enabledFlag, secondFlag, chain);
    }
}
