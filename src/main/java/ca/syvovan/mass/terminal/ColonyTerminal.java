package ca.syvovan.mass.terminal;

import java.util.List;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/**
 * A terminal block that serves a colony warehouse: stored items on demand and crafting on demand.
 * <p>
 * The colony and the warehouse are referenced only as a colony id and a block position.
 */
public interface ColonyTerminal
{
    /** Where the block entity sits. */
    BlockPos pos();

    /** The level to read and write through, or null while it is not loaded. */
    @Nullable
    ServerLevel serverLevel();

    /** @return true once the block entity has been removed but the adapter still holds it. */
    boolean isRemoved();

    /** Whether the terminal is currently usable. */
    boolean online();

    /**
     * Whether deliveries may be fed in here. ColonyTerminals.insert, hasDepositor and
     * TerminalHooks.dump skip terminals where this is false.
     */
    boolean deposits();

    /**
     * Whether stored items count toward the warehouse and may be handed out. Every count and
     * extract in ColonyTerminals and TerminalHooks skips terminals where this is false.
     */
    boolean withdraws();

    /**
     * Whether missing items may be cut or crafted on demand. TerminalHooks checks it before any
     * canCut, cut, canCraft or wantCraft.
     */
    boolean autocrafts();

    /** The warehouse it answers for, or null when it answers for none. */
    @Nullable
    BlockPos warehouse();

    /**
     * Compared with the colony's id in TerminalRegistry.register, so a change of colony relinks
     * the terminal.
     */
    int colonyId();

    /** Record what the registry found. */
    void linkTo(int colonyId, BlockPos warehouse);

    /** Apply a toggle clicked in the interface. */
    void toggle(Toggle toggle);

    /** Everything the interface and the synced container need, as plain data. */
    TerminalSnapshot snapshot();

    /** Total stored, compared with NBT. */
    long count(ItemStack prototype);

    /** Total stored, for matchers that are not a single item type. */
    long count(Predicate<ItemStack> filter);

    /** Up to {@code limit} stacks matching, as copies. */
    List<ItemStack> tally(Predicate<ItemStack> filter, int limit);

    /**
     * Hand over at most {@code amount} of {@code prototype}, by NBT match.
     *
     * @return how much was actually extracted
     */
    int extract(ItemStack prototype, int amount);

    /**
     * Accept deliveries.
     *
     * @return how much was absorbed
     */
    int insert(ItemStack stack, int amount);

    boolean canCraft(ItemStack prototype);

    /** Patterns available right now, for servicing requests that arrive as a matcher and not an item. */
    List<ItemStack> craftables();

    boolean isCrafting(ItemStack prototype);

    /** Ask for this to be crafted. */
    void wantCraft(ItemStack prototype, int amount);

    /**
     * TerminalHooks asks this with the exact missing amount before calling cut, and falls back to
     * crafting when it is false.
     */
    boolean canCut(ItemStack prototype, int amount);

    /** Produce {@code amount} of {@code prototype} right away; returns how many were made. */
    int cut(ItemStack prototype, int amount);

    /**
     * One value per switch the interface can flip, matching deposits, withdraws and autocrafts.
     */
    enum Toggle
    {
        DEPOSIT,
        WITHDRAW,
        AUTOCRAFT
    }
}
