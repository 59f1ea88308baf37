/*
 * Binds a module, a reflected Method and a flag to a hook. Each intercepted call is forwarded with
 * its chain to GTextModule.forwardTextViewHook, and that result is returned.
 */
package com.torvalia.gtext.hook;

import io.github.libxposed.api.XposedInterface;

import java.lang.reflect.Method;

public final class MethodHookInterceptor implements XposedInterface.Hooker {
    public boolean flag;
    public GTextModule module;
    public Method method;

    @Override
    public final Object intercept(XposedInterface.Chain chain) {
        return GTextModule.forwardTextViewHook(flag, module, method, chain);
    }
}
