// Stand-in for FML's ModList: answers isLoaded from the mod ids the host says are loaded.
package net.neoforged.fml;

import java.util.Set;

public class ModList {
    private static final ModList INSTANCE = new ModList();
    private static Set<String> loaded = Set.of();

    public static ModList get() {
        return INSTANCE;
    }

    /** Host side: the ids of the loaded mods. */
    public static void setLoaded(String... modIds) {
        loaded = Set.of(modIds);
    }

    public boolean isLoaded(String modId) {
        return loaded.contains(modId);
    }
}
