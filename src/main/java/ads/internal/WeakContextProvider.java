/*
 * Provider that returns the weak context reference supplied by a ContextModule, with a provision
 * check that rejects null.
 */
package ads.internal;

import android.content.Context;

import java.lang.ref.WeakReference;

public final class WeakContextProvider implements ContextProvider {
    public final ContextModule module;

    public WeakContextProvider(ContextModule contextModule) {
        this.module = contextModule;
    }

    @Override
    public final Object get() {
        // provideWeakContext runs again on every get, and the reference is returned typed as
        // Object.
        WeakReference<Context> reference = this.module.provideWeakContext();
        ProvisionChecks.checkNotNull(reference, "Cannot return null from a non-@Nullable @Provides method");
        return reference;
    }
}
