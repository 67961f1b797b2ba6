package ca.syvovan.mass.diplomacy;

import ca.syvovan.mass.board.QuestDefinition;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.biome.Biome;

/**
 * A data-driven diplomatic faction.
 *
 * <p>JSON example ({@code data/<namespace>/factions/ender_confederation.json}):
 *
 * <pre>{@code
 * {
 *   "name": "Ender Confederation",
 *   "biomes": ["minecraft:end_highlands", "#minecraft:is_end"],
 *   "priority": 30,
 *   "color": "blue",
 *   "exports": [{ "item": "minecraft:chorus_fruit", "count": 24 }]
 * }
 * }</pre>
 *
 * <p>Biome entries starting with {@code #} name a biome tag.
 */
public record Faction(
        String name,
        List<String> biomes,
        int priority,
        int weight,
        String color,
        List<QuestDefinition.ItemSpec> exports,
        List<QuestDefinition.ItemSpec> imports,
        List<ResourceLocation> jobs) {

    /** Only {@code name} is required; every other field has a default. */
    public static final Codec<Faction> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.STRING.fieldOf("name").forGetter(Faction::name),
            Codec.STRING.listOf().optionalFieldOf("biomes", List.of()).forGetter(Faction::biomes),
            Codec.INT.optionalFieldOf("priority", 0).forGetter(Faction::priority),
            Codec.INT.optionalFieldOf("weight", 10).forGetter(Faction::weight),
            Codec.STRING.optionalFieldOf("color", "gold").forGetter(Faction::color),
            QuestDefinition.ItemSpec.CODEC
                    .listOf()
                    .optionalFieldOf("exports", List.of())
                    .forGetter(Faction::exports),
            QuestDefinition.ItemSpec.CODEC
                    .listOf()
                    .optionalFieldOf("imports", List.of())
                    .forGetter(Faction::imports),
            ResourceLocation.CODEC
                    .listOf()
                    .optionalFieldOf("jobs", List.of())
                    .forGetter(Faction::jobs))
            .apply(i, Faction::new));

    /**
     * Returns on the first matching entry. An empty biome list never matches.
     */
    public boolean matches(Holder<Biome> biome) {
        for (final var entry : biomes) {
            if (entry.startsWith("#")) {
                // Entries are parsed on each call. An id that does not parse throws here rather
                // than when the file loads.
                if (biome.is(TagKey.create(
                        Registries.BIOME,
                        ResourceLocation.parse(entry.substring(1))))) {
                    return true;
                }
            } else if (biome.is(ResourceLocation.parse(entry))) {
                return true;
            }
        }
        return false;
    }

    /** Parsed on each call and defaulted: an unknown colour falls back to gold. */
    public ChatFormatting formatting() {
        // A null from getByName falls back to gold.
        final var parsed = ChatFormatting.getByName(color);
        return parsed == null ? ChatFormatting.GOLD : parsed;
    }
}
