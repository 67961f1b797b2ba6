package ca.syvovan.mass.diplomacy.alliance;

import ca.syvovan.mass.DiplomacyConfig;
import ca.syvovan.mass.Mass;

import com.minecolonies.api.colony.IColony;
import com.minecolonies.api.colony.buildings.IBuilding;
import com.minecolonies.core.colony.buildings.modules.FurnaceUserModule;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.AbstractFurnaceBlockEntity;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

import org.jetbrains.annotations.Nullable;

/** Alliance buff: the furnaces of an allied colony's buildings cook faster. Each level tick, every
 *  lit furnace that is cooking gets extra cooking progress (the whole part of the strength every
 *  tick, the fractional part as one extra tick on a cadence). Furnaces are enumerated per colony
 *  when the buff is refreshed, not per level tick. */
public final class SmeltingSpeedBuff {

    /** The furnaces of one colony: their dimension plus the block positions claimed by its
     *  {@link FurnaceUserModule}s. */
    private record Furnaces(ResourceKey<Level> dimension, List<BlockPos> positions) {}

    /**
     * Keyed by colony id. An entry exists only while that colony's buff is active and the buff is
     * not broken.
     */
    private static final Map<Integer, Furnaces> FURNACES = new ConcurrentHashMap<>();
    @Nullable
    private static final Field LIT_TIME = field("litTime");
    @Nullable
    private static final Field COOKING_PROGRESS = field("cookingProgress");
    @Nullable
    private static final Field COOKING_TOTAL = field("cookingTotalTime");
    /**
     * Not final: nudge() can set it later. Once true it stays true until restart.
     */
    private static boolean broken =
        LIT_TIME == null || COOKING_PROGRESS == null || COOKING_TOTAL == null;

    @Nullable
    private static Field field(final String name) {
        try {
            final Field field = AbstractFurnaceBlockEntity.class.getDeclaredField(name);
            // Lets these declared fields be read and written from outside the furnace class.
            field.setAccessible(true);
            return field;
        } catch (final Exception e) {
            Mass.LOGGER.warn("AbstractFurnaceBlockEntity#{} is not where it was; the smelting "
                + "buff is off", name);
            return null;
        }
    }

    /** Called when the colony's buff set may have changed. */
    static void refresh(final ServerLevel level, final IColony colony, final boolean active) {
        if (!active || broken) {
            FURNACES.remove(colony.getID());
            return;
        }
        final List<BlockPos> positions = new ArrayList<>();
        for (final IBuilding building : colony.getServerBuildingManager().getBuildings().values()) {
            for (final FurnaceUserModule module : building.getModulesByType(FurnaceUserModule.class)) {
                positions.addAll(module.getFurnaces());
            }
        }
        // This is a snapshot. Furnaces claimed after it are boosted only from the next refresh.
        FURNACES.put(colony.getID(), new Furnaces(level.dimension(), List.copyOf(positions)));
    }

    /** Adds the bonus cooking progress to every loaded registered furnace in this level. */
    public static void onLevelTick(final LevelTickEvent.Post event) {
        if (broken || FURNACES.isEmpty() || !(event.getLevel() instanceof ServerLevel level)) return;
        final double strength = DiplomacyConfig.BUFFS.get(AllianceBuff.SMELTING_SPEED).strength().get();
        if (strength <= 0.0) return;
        final long now = level.getGameTime();
        final int whole = (int) Math.floor(strength);
        final double fraction = strength - whole;
        // The fractional part becomes one extra tick every `period` ticks.
        final int period = fraction <= 0.0 ? 0 : (int) Math.max(1L, Math.round(1.0 / fraction));
        final int bonus = whole + (period > 0 && now % period == 0L ? 1 : 0);
        if (bonus <= 0) return;
        for (final Furnaces furnaces : FURNACES.values()) {
            // Level ticks run per dimension; colonies in other dimensions are skipped.
            if (!furnaces.dimension().equals(level.dimension())) continue;
            for (final BlockPos pos : furnaces.positions()) {
                // isLoaded() comes first so getBlockEntity() does not pull in unloaded chunks.
                if (level.isLoaded(pos)
                    && level.getBlockEntity(pos) instanceof AbstractFurnaceBlockEntity furnace) {
                    nudge(furnace, bonus);
                }
            }
        }
    }

    /** Advances a lit, cooking furnace's progress, stopping one tick short of completion so the
     *  furnace finishes the item itself. */
    private static void nudge(final AbstractFurnaceBlockEntity furnace, final int bonus) {
        try {
            if (LIT_TIME.getInt(furnace) <= 0) return;
            final int progress = COOKING_PROGRESS.getInt(furnace);
            final int total = COOKING_TOTAL.getInt(furnace);
            // A progress of zero means nothing is cooking yet, so there is nothing to nudge.
            if (progress <= 0 || total <= 0) return;
            // For total 200, progress 198 and bonus 3, the result is 199, leaving the last tick to
            // the furnace.
            final int nudged = Math.min(total - 1, progress + bonus);
            if (nudged > progress) {
                COOKING_PROGRESS.setInt(furnace, nudged);
            }
        } catch (final Exception e) {
            // Any reflection failure turns the buff off for every colony and drops all tracked
            // furnaces.
            broken = true;
            FURNACES.clear();
            Mass.LOGGER.warn("Could not adjust a furnace; the smelting buff is off until restart", e);
        }
    }

    private SmeltingSpeedBuff() {}
}
