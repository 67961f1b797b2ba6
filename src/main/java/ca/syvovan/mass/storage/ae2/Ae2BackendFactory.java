package ca.syvovan.mass.storage.ae2;

import ca.syvovan.mass.storage.NetworkStorageProvider;

/**
 * Isolated Applied Energistics 2 entry point; instantiated only behind the mod-loaded check.
 */
public final class Ae2BackendFactory {

    /** Instantiate the AE2 backend. Call only when {@code ae2} is loaded. */
    public static NetworkStorageProvider create() {
        // Only this class names the AE2 provider, so its classes load only when create() runs.
        return new AppliedEnergisticsProvider();
    }

    private Ae2BackendFactory() {}
}
