package ca.syvovan.mass.storage.rs;

import ca.syvovan.mass.storage.NetworkStorageProvider;

/**
 * Single-call registration handle. Backend internals (Network references,
 * RS API classes) stay confined to this package; consumers only see the
 * generic {@link NetworkStorageProvider}.
 */
public final class RsBackendFactory {

    /**
     * Each call returns a fresh provider, which holds no state.
     */
    public static NetworkStorageProvider create() {
        return new RefinedStorageProvider();
    }

    /**
     * No instances, only create().
     */
    private RsBackendFactory() {}
}
