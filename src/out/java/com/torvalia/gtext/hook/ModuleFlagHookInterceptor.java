/*
 * Binds a module and one boolean flag, false until set, to a hook that forwards each call to
 * GTextModule.runComposeTextHook.
 */
package com.torvalia.gtext.hook;

import io.github.libxposed.api.XposedInterface;

public final class ModuleFlagHookInterceptor implements XposedInterface.Hooker {
    public GTextModule module;
    public boolean enabledFlag;

    @Override
    public final Object intercept(XposedInterface.Chain chain) {
        return GTextModule.runComposeTextHook(module, enabledFlag, chain);
    }
}
