// Stand-in for FML's ModContainer: the mod id and the configs the mod registers on it.
package net.neoforged.fml;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

public class ModContainer {
    private final String modId;
    private final List<ModConfig> configs = new ArrayList<>();

    public ModContainer(String modId) {
        this.modId = modId;
    }

    public void registerConfig(ModConfig.Type type, ModConfigSpec spec) {
        registerConfig(type, spec, modId + "-" + type.name().toLowerCase(Locale.ROOT) + ".toml");
    }

    public void registerConfig(ModConfig.Type type, ModConfigSpec spec, String fileName) {
        for (ModConfig config : configs) {
            if (config.fileName().equals(fileName)) {
                throw new IllegalStateException("Config file " + fileName + " is already registered by " + modId);
            }
        }
        configs.add(new ModConfig(type, spec, fileName));
    }

    /** The configs registered so far, for the host. */
    public List<ModConfig> getConfigs() {
        return List.copyOf(configs);
    }
}
