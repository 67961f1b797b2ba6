package ca.syvovan.mass.diplomacy.trade;

import java.util.Locale;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.StringRepresentable;

import org.jetbrains.annotations.Nullable;

/**
 * One contract a player has switched on, for one town.
 *
 * <p>State, not config: this record is saved to NBT. The definition it points
 * at is looked up again on every run, so it may have been reloaded, retuned
 * or removed since the contract was turned on.
 */
public final class ActiveContract {

    /**
     * These keys are stored in saved NBT. Renaming one makes older saves load that field as its
     * default.
     */
    private static final String TAG_ID = "id";
    private static final String TAG_NEXT_RUN = "nextRun";
    private static final String TAG_LAST_RUN = "lastRun";
    private static final String TAG_RUNS = "runs";
    private static final String TAG_EXPORTED = "exported";
    private static final String TAG_IMPORTED = "imported";
    private static final String TAG_RESULT = "result";

    /** What the last run did, shown on the row. */
    public enum Result implements StringRepresentable {
        /** Nothing has run yet. */
        PENDING,
        /** The trade ran. */
        RAN,
        /** Fewer goods than the batch in stock; the trade waited. */
        SHORT,
        /** The warehouse has no room for the import; nothing moved. */
        NO_SPACE,
        /** Faction tier fell since it was activated; nothing moved. */
        TIER_LOST,
        /** The town has no warehouse. */
        NO_WAREHOUSE,
        /** The definition was removed or disabled. */
        OFF;

        @Override
        public String getSerializedName() {
            // The lower-case name is written to NBT, and load upper-cases it back to the constant.
            // Renaming a constant turns old saves of it into PENDING.
            return name().toLowerCase(Locale.ROOT);
        }

        /** Translation key for the screen. */
        public String key() {
            return "mass.trade.result." + getSerializedName();
        }
    }

    final ResourceLocation id;
    long nextRunAt;
    /**
     * -1 means the contract has never run.
     */
    long lastRunAt = -1L;
    int runs;
    long exported;
    long imported;
    Result result = Result.PENDING;

    /**
     * firstRunAt is an absolute game time, not a delay.
     */
    ActiveContract(ResourceLocation id, long firstRunAt) {
        this.id = id;
        this.nextRunAt = firstRunAt;
    }

    public ResourceLocation id() {
        return id;
    }

    CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putString(TAG_ID, id.toString());
        tag.putLong(TAG_NEXT_RUN, nextRunAt);
        tag.putLong(TAG_LAST_RUN, lastRunAt);
        tag.putInt(TAG_RUNS, runs);
        tag.putLong(TAG_EXPORTED, exported);
        tag.putLong(TAG_IMPORTED, imported);
        tag.putString(TAG_RESULT, result.getSerializedName());
        return tag;
    }

    /** A tag whose id no longer parses is dropped rather than trusted. */
    @Nullable
    static ActiveContract load(CompoundTag tag) {
        // A missing or malformed id gives null here, and the whole entry is dropped.
        ResourceLocation id = ResourceLocation.tryParse(tag.getString(TAG_ID));
        if (id == null) {
            return null;
        }
        ActiveContract contract = new ActiveContract(id, tag.getLong(TAG_NEXT_RUN));
        // A missing tag keeps -1 rather than getLong's 0, which would read as "ran at tick 0".
        contract.lastRunAt = tag.contains(TAG_LAST_RUN) ? tag.getLong(TAG_LAST_RUN) : -1L;
        // Missing counters load as 0.
        contract.runs = tag.getInt(TAG_RUNS);
        contract.exported = tag.getLong(TAG_EXPORTED);
        contract.imported = tag.getLong(TAG_IMPORTED);
        try {
            // An unknown or missing result name falls back to PENDING instead of failing the load.
            contract.result = Result.valueOf(tag.getString(TAG_RESULT).toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException ignored) {
            contract.result = Result.PENDING;
        }
        return contract;
    }
}
