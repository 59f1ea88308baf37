/*
 * Carries a reflected constructor, a field handle and an argument list into
 * GTextModule.forwardSubtitleCuesHook, which receives each intercepted call along with its chain.
 */
package com.torvalia.gtext.hook;

import io.github.libxposed.api.XposedInterface;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;

public final class FieldHookInterceptor implements XposedInterface.Hooker {
    public GTextModule module;
    public Constructor constructor;
    public Field field;
    public ArrayList args;

    @Override
    public final Object intercept(XposedInterface.Chain chain) {
        return GTextModule.forwardSubtitleCuesHook(field, module, constructor, args, chain);
    }
}
