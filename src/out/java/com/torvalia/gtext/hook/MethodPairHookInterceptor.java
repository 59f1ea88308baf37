/*
 * Holds two reflected methods and a module, so each intercepted call goes with its chain to
 * GTextModule.runDxFastTextHook and returns that result.
 */
package com.torvalia.gtext.hook;

import io.github.libxposed.api.XposedInterface;

import java.lang.reflect.Method;

public final class MethodPairHookInterceptor implements XposedInterface.Hooker {
    public GTextModule module;
    public Method method;
    public Method replacement;

    @Override
    public final Object intercept(XposedInterface.Chain chain) {
        return GTextModule.runDxFastTextHook(method, module, replacement, chain);
    }
}
