/*
 * STAND-IN: no Xposed framework runs here, so this class plays its part in-process for the
 * example and the tests. It is not part of the libxposed API. It loads the module entries named in
 * META-INF/xposed/java_init.list for one target package, records the hooks they make, and, when
 * asked to call a hooked method, runs its hookers' chain and then the real method.
 */
package io.github.libxposed.api;

import android.content.SharedPreferences;

import io.github.libxposed.service.RemotePreferences;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.Executable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class StandInFramework implements XposedInterface {
    private final String packageName;
    private final ClassLoader classLoader;
    private final Map<Executable, List<Hooker>> hooks = new ConcurrentHashMap<>();
    /** The module entries created by {@link #load()}, one each as in a real process. */
    public final List<XposedModule> modules = new ArrayList<>();

    public StandInFramework(String packageName, ClassLoader classLoader) {
        this.packageName = packageName;
        this.classLoader = classLoader;
    }

    /** Creates every listed module entry, attaches this framework and reports the package ready. */
    public StandInFramework load() throws Exception {
        // A class loader may list the same resource more than once; each entry is created once.
        Set<String> names = new LinkedHashSet<>();
        Enumeration<URL> lists = classLoader.getResources("META-INF/xposed/java_init.list");
        while (lists.hasMoreElements()) {
            try (BufferedReader reader = new BufferedReader(
                    new InputStreamReader(lists.nextElement().openStream(), StandardCharsets.UTF_8))) {
                for (String line; (line = reader.readLine()) != null; ) {
                    line = line.trim();
                    if (!line.isEmpty() && !line.startsWith("#")) names.add(line);
                }
            }
        }
        for (String name : names) {
            XposedModule module = (XposedModule) Class.forName(name, true, classLoader)
                    .getDeclaredConstructor().newInstance();
            module.attachFramework(this);
            modules.add(module);
        }
        XposedModuleInterface.PackageReadyParam param = new XposedModuleInterface.PackageReadyParam() {
            @Override
            public String getPackageName() {
                return packageName;
            }

            @Override
            public ClassLoader getClassLoader() {
                return classLoader;
            }
        };
        for (XposedModule module : modules) module.onPackageReady(param);
        return this;
    }

    @Override
    public HookBuilder hook(Executable origin) {
        return hooker -> {
            hooks.computeIfAbsent(origin, key -> new CopyOnWriteArrayList<>()).add(hooker);
            return () -> origin;
        };
    }

    /** The in-process preferences the service stand-in writes for the app side. */
    @Override
    public SharedPreferences getRemotePreferences(String group) {
        return RemotePreferences.forGroup(group);
    }

    public boolean isHooked(Executable executable) {
        return hooks.containsKey(executable);
    }

    /**
     * Calls a method (or constructor, with a null thisObject) as the target app would: through its
     * hookers, first added outermost, then the real one.
     */
    public Object call(Executable executable, Object thisObject, Object... args) throws Throwable {
        List<Hooker> chain = hooks.getOrDefault(executable, Collections.emptyList());
        executable.setAccessible(true);
        return new CallChain(executable, thisObject, args, chain, 0).proceed();
    }

    private static final class CallChain implements Chain {
        private final Executable executable;
        private final Object thisObject;
        private final Object[] args;
        private final List<Hooker> hookers;
        private final int index;

        CallChain(Executable executable, Object thisObject, Object[] args, List<Hooker> hookers, int index) {
            this.executable = executable;
            this.thisObject = thisObject;
            this.args = args;
            this.hookers = hookers;
            this.index = index;
        }

        @Override
        public Executable getExecutable() {
            return executable;
        }

        @Override
        public Object getThisObject() {
            return thisObject;
        }

        @Override
        public List<Object> getArgs() {
            return Collections.unmodifiableList(Arrays.asList(args));
        }

        @Override
        public Object getArg(int index) {
            return args[index];
        }

        @Override
        public Object proceed() throws Throwable {
            return proceed(args);
        }

        @Override
        public Object proceed(Object[] args) throws Throwable {
            if (index < hookers.size()) {
                return hookers.get(index).intercept(new CallChain(executable, thisObject, args, hookers, index + 1));
            }
            try {
                if (executable instanceof Method) return ((Method) executable).invoke(thisObject, args);
                return ((Constructor<?>) executable).newInstance(args);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
        }
    }
}
