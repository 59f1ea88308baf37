/*
 * STAND-IN: not the libxposed API artifact (no registry serves it). It holds only the members
 * GText's hook module calls, in the shape of libxposed API 101.
 */
package io.github.libxposed.api;

import android.content.SharedPreferences;

import java.lang.reflect.Executable;
import java.util.List;

/** What the framework offers a module in the target process. */
public interface XposedInterface {

    /** Starts a hook on a method or constructor; finish it with {@link HookBuilder#intercept}. */
    HookBuilder hook(Executable origin);

    /** Preferences of the given group, published by the module's app through the service. */
    SharedPreferences getRemotePreferences(String group);

    /** Runs around one call of a hooked method; calls {@link Chain#proceed} to go on. */
    interface Hooker {
        Object intercept(Chain chain) throws Throwable;
    }

    /** One call of a hooked method as it passes through the hookers. */
    interface Chain {
        Executable getExecutable();

        Object getThisObject();

        List<Object> getArgs();

        Object getArg(int index);

        /** Goes on with the current arguments. */
        Object proceed() throws Throwable;

        /** Goes on with the given arguments. */
        Object proceed(Object[] args) throws Throwable;
    }

    interface HookBuilder {
        HookHandle intercept(Hooker hooker);
    }

    interface HookHandle {
        Executable getExecutable();
    }
}
