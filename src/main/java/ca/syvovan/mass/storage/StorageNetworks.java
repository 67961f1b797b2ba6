package ca.syvovan.mass.storage;

import ca.syvovan.mass.BridgeConfig;
import ca.syvovan.mass.Mass;
import ca.syvovan.mass.storage.ae2.Ae2BackendFactory;
import ca.syvovan.mass.storage.rs.RsBackendFactory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.neoforged.fml.ModList;

import org.jetbrains.annotations.Nullable;

/**
 * Central entry point for network-storage backends. Each installed mod contributes its own
 * {@link NetworkStorageProvider}, and {@link #lookup} walks the list in registration order.
 *
 * <p>Backends are created lazily, only inside the {@code ModList.isLoaded} branch, and a
 * backend whose API fails to load is logged and skipped.
 */
public final class StorageNetworks {

    public static final String RS_MOD_ID = "refinedstorage";
    public static final String AE2_MOD_ID = "ae2";

    /** Built on first lookup, read-only thereafter. Order matches registration below. */
    private static List<Entry> providers;

    private record Entry(String modId, NetworkStorageProvider provider) {}

    /**
     * Synchronized so concurrent first lookups build the list once. Later calls return the cached
     * list.
     */
    private static synchronized List<Entry> providers() {
        if (providers != null) return providers;
        List<Entry> list = new ArrayList<>(2);
        // Each factory is referenced only inside its isLoaded branch, so a backend's classes are
        // loaded only when its mod is present.
        if (ModList.get().isLoaded(RS_MOD_ID)) {
            try {
                list.add(new Entry(RS_MOD_ID, RsBackendFactory.create()));
                Mass.LOGGER.info("Refined Storage integration enabled");
            } catch (Throwable err) {
                Mass.LOGGER.error(
                        "Refined Storage is installed but its API did not load; disabling that integration",
                        err);
            }
        }
        if (ModList.get().isLoaded(AE2_MOD_ID)) {
            try {
                list.add(new Entry(AE2_MOD_ID, Ae2BackendFactory.create()));
                Mass.LOGGER.info("Applied Energistics 2 integration enabled");
            } catch (Throwable err) {
                Mass.LOGGER.error(
                        "Applied Energistics 2 is installed but its API did not load; disabling that integration",
                        err);
            }
        }
        if (list.isEmpty()) {
            Mass.LOGGER.warn(
                    "Neither Refined Storage nor Applied Energistics 2 is present; colony bridges will have nothing to pull from");
        }
        // The list is immutable once cached. An empty list is cached as well, so the warning above
        // is logged only once.
        providers = List.copyOf(list);
        return providers;
    }

    /**
     * Config is read on every lookup, so toggling a backend takes effect without rebuilding the
     * list. Unknown ids count as disabled.
     */
    private static boolean enabledInConfig(String modId) {
        return switch (modId) {
            case RS_MOD_ID -> BridgeConfig.REFINED_STORAGE_ENABLED.get();
            case AE2_MOD_ID -> BridgeConfig.AE2_ENABLED.get();
            default -> false;
        };
    }

    /**
     * Find the network at the given neighbour position. Returns null if no enabled,
     * installed backend finds a valid network there.
     */
    @Nullable
    public static NetworkStorage lookup(ServerLevel level, BlockPos neighbourPos, Direction side) {
        // First match wins. Refined Storage is tried before AE2 when both are installed.
        for (Entry e : providers()) {
            if (!enabledInConfig(e.modId())) continue;
            try {
                NetworkStorage storage = e.provider().lookup(level, neighbourPos, side);
                // A network that is found but not valid is passed over in favour of the next
                // backend.
                if (storage != null && storage.isValid()) return storage;
            } catch (Throwable err) {
                // A failing backend should not stop the others from being tried.
                Mass.LOGGER.error(
                        "{} integration threw while looking up a network at {}",
                        e.modId(), neighbourPos, err);
            }
        }
        return null;
    }

    private StorageNetworks() {}
}
