/*
 * STAND-IN: not the libxposed API artifact (no registry serves it). It holds only the members
 * GText's hook module calls, in the shape of libxposed API 101.
 */
package io.github.libxposed.api;

/** Lifecycle callbacks the framework sends a module entry. */
public interface XposedModuleInterface {

    /** A target package whose class loader is ready for hooking. */
    interface PackageReadyParam {
        String getPackageName();

        ClassLoader getClassLoader();
    }

    default void onPackageReady(PackageReadyParam param) {
    }
}
