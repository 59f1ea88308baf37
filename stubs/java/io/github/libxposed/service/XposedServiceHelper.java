/*
 * Stand-in for io.github.libxposed:service's XposedServiceHelper. Nothing binds by default: a service exists only
 * after something playing the framework calls attach(service); detach() reports it died.
 */
package io.github.libxposed.service;

import java.util.ArrayList;
import java.util.List;

public final class XposedServiceHelper {

    public interface OnServiceListener {
        void onServiceBind(XposedService service);

        void onServiceDied(XposedService service);
    }

    private static final List<OnServiceListener> listeners = new ArrayList<>();
    private static XposedService service;

    private XposedServiceHelper() {
    }

    public static void registerListener(OnServiceListener listener) {
        XposedService bound;
        synchronized (listeners) {
            if (!listeners.contains(listener)) listeners.add(listener);
            bound = service;
        }
        if (bound != null) listener.onServiceBind(bound);
    }

    /** Plays the framework binding to the module: every registered listener is told. */
    public static void attach(XposedService newService) {
        List<OnServiceListener> targets;
        synchronized (listeners) {
            service = newService;
            targets = new ArrayList<>(listeners);
        }
        for (OnServiceListener listener : targets) listener.onServiceBind(newService);
    }

    /** Plays the framework going away: listeners are told the service died, and all are dropped. */
    public static void detach() {
        List<OnServiceListener> targets;
        XposedService old;
        synchronized (listeners) {
            old = service;
            service = null;
            targets = new ArrayList<>(listeners);
            listeners.clear();
        }
        if (old != null) {
            for (OnServiceListener listener : targets) listener.onServiceDied(old);
        }
    }
}
