package ca.syvovan.mass.diplomacy.trade;

import ca.syvovan.mass.DiplomacyConfig;
import ca.syvovan.mass.diplomacy.alliance.AllianceTier;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Optional;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * A standing trade contract: goods exported to a faction in exchange for
 * goods imported from it, read from a datapack JSON file.
 *
 * <p>The file says what is traded, with which faction and from which tier;
 * the effective amounts, interval and upkeep are scaled by the config.
 *
 * @param faction  who runs the contract
 * @param title    optional title of the contract
 * @param export   the good shipped away
 * @param imports  the good that comes back, per {@code export.count}
 * @param minTier  required {@link AllianceTier} ordinal
 * @param intervalTicks   base game ticks between runs
 * @param notorietyUpkeep notoriety charged per completed run
 */
public record TradeContractDefinition(
        ResourceLocation faction,
        Optional<String> title,
        Goods export,
        Goods imports,
        int minTier,
        int intervalTicks,
        int notorietyUpkeep) {

    /** An item and how many of it one run moves. */
    public record Goods(Item item, int count) {
        /**
         * count defaults to 16 when the file omits it.
         */
        public static final Codec<Goods> CODEC = RecordCodecBuilder.create(i -> i.group(
                BuiltInRegistries.ITEM.byNameCodec().fieldOf("item").forGetter(Goods::item),
                Codec.INT.optionalFieldOf("count", 16).forGetter(Goods::count)).apply(i, Goods::new));

        public ItemStack stack(int count) {
            return new ItemStack(item, count);
        }
    }

    /**
     * The JSON key is "import" while the component is imports. Omitted fields default to min_tier
     * 2, interval_ticks 12000 and notoriety_upkeep 5.
     */
    public static final Codec<TradeContractDefinition> CODEC = RecordCodecBuilder.create(i -> i.group(
            ResourceLocation.CODEC.fieldOf("faction").forGetter(TradeContractDefinition::faction),
            Codec.STRING.optionalFieldOf("title").forGetter(TradeContractDefinition::title),
            Goods.CODEC.fieldOf("export").forGetter(TradeContractDefinition::export),
            Goods.CODEC.fieldOf("import").forGetter(TradeContractDefinition::imports),
            Codec.INT.optionalFieldOf("min_tier", 2).forGetter(TradeContractDefinition::minTier),
            Codec.INT.optionalFieldOf("interval_ticks", 12_000)
                    .forGetter(TradeContractDefinition::intervalTicks),
            Codec.INT.optionalFieldOf("notoriety_upkeep", 5)
                    .forGetter(TradeContractDefinition::notorietyUpkeep)
    ).apply(i, TradeContractDefinition::new));

    public AllianceTier tier() {
        return AllianceTier.of(minTier);
    }

    // --- effective contract ----------------------------------------------
    //
    // Everything below folds in the config multipliers and limits.

    /** How much of the export one run actually asks for, capped by the config. */
    public int exportCount() {
        // Clamped to at least 1 and at most the config limit. File count 64 with a limit of 32
        // gives 32; a count of 0 gives 1.
        return Math.max(1, Math.min(export.count(), DiplomacyConfig.TRADE_MAX_ITEMS_PER_RUN.get()));
    }

    /**
     * What one run pays for {@code exported} items actually delivered, which
     * may be fewer than {@link #exportCount}.
     *
     * <p>The rate is the import count per export count, scaled by the config
     * multiplier and rounded.
     */
    public int importFor(int exported) {
        // The rate uses the raw file counts, not exportCount, so the per-run cap never changes the
        // rate. Math.max guards against a zero export count.
        double marketRate = (double) imports.count() / Math.max(1, export.count());
        // Import 8 per export 16 at multiplier 1.0 gives 10 delivered → 5. 3 delivered → 1.5,
        // which rounds to 2.
        return (int) Math.round(exported * marketRate * DiplomacyConfig.TRADE_RATIO_MULTIPLIER.get());
    }

    /** Game ticks between runs after the config multiplier, never under 200. */
    public long interval() {
        // 12000 at multiplier 0.5 gives 6000. 100 at 1.0 is raised to 200.
        return Math.max(200L, Math.round(intervalTicks * DiplomacyConfig.TRADE_INTERVAL_MULTIPLIER.get()));
    }

    /** Notoriety charged per completed run, or 0 when upkeep is switched off. */
    public int upkeep() {
        // A negative upkeep in the file is treated as 0, never as a gain.
        return DiplomacyConfig.TRADE_UPKEEP.get() ? Math.max(0, notorietyUpkeep) : 0;
    }
}
