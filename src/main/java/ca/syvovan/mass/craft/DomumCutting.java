package ca.syvovan.mass.craft;

import ca.syvovan.mass.BridgeConfig;
import ca.syvovan.mass.Mass;
import ca.syvovan.mass.colony.RequestScanner;
import ca.syvovan.mass.storage.NetworkStorage;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;

/**
 * Turns Domum Ornamentum blocks out of the base blocks stocked in an ME system.
 *
 * <p>The caller supplies two hooks -- a {@link Sink} for the products and an {@link Overflow} for whatever
 * the sink will not take.
 */
public final class DomumCutting {

    /** Where finished items are counted and offered. */
    public interface Sink {
        /** Items of this kind that the destination still has room for, without taking any. */
        int room(ItemStack prototype, int limit);

        /** Takes up to {@code amount} items, returning how many it took. */
        int accept(ItemStack prototype, int amount);
    }

    /** Where the items go when the {@link Sink} will not take them all. */
    public interface Overflow {
        void give(ItemStack prototype, int amount);
    }

    /** What a cutting attempt managed, and what it could not. */
    public record Result(int produced, List<ItemStack> shortfalls) {
        public static final Result NOTHING = new Result(0, List.of());
    }

    /**
     * The most items of this request the stocked materials could become right now, without taking
     * anything.
     */
    public static int affordable(ServerLevel level, NetworkStorage storage, ItemStack target, int wanted) {
        if (wanted <= 0 || !BridgeConfig.DOMUM_CRAFTING.get() || !DomumSupport.available()) return 0;
        CraftPlan plan = DomumSupport.quote(level, target).plan();
        if (plan == null) return 0;
        // Crafts round up, e.g. 10 wanted at 4 per craft gives 3 crafts.
        int crafts = (wanted + plan.outputPerCraft() - 1) / plan.outputPerCraft();
        for (CraftPlan.MaterialCost cost : plan.materials()) {
            // One denied material makes the whole item unaffordable.
            if (RequestScanner.isDenied(cost.prototype())) return 0;
            // This is a simulated extract, so nothing leaves the network.
            int available = storage.extract(cost.prototype(), crafts * cost.perCraft(), true);
            // Crafts shrink to what this material covers, e.g. 7 available at 2 per craft allows
            // 3.
            crafts = Math.min(crafts, available / cost.perCraft());
            if (crafts <= 0) return 0;
        }
        // Rounding up can overshoot the request, e.g. 3 crafts times 4 is 12, which is clamped
        // back to 10.
        return Math.min(wanted, crafts * plan.outputPerCraft());
    }

    /**
     * Whether this ME system may cut Domum blocks for the bridge: not when an Architect's Cutter is required
     * and none is online.
     */
    public static boolean bridgeAllowed(NetworkStorage storage) {
        if (!BridgeConfig.DOMUM_REQUIRES_CUTTER.get() || storage.hasArchitectsCutter()) return true;
        // Each storage description is logged once for the lifetime of the process; the set is
        // never cleared.
        if (EXPLAINED.add("cutter/" + storage.describe())) {
            Mass.LOGGER.info("Not cutting Domum blocks for the bridge on {}: no ME Architect's Cutter is "
                + "online and crafting.domumRequiresCutter is set", storage.describe());
        }
        return false;
    }

    /** A sink backed by an ME network: room is a simulated insert, acceptance a real one. */
    public static Sink intoNetwork(NetworkStorage storage) {
        return new Sink() {
            @Override
            public int room(ItemStack prototype, int limit) {
                return storage.insert(prototype, limit, true);
            }

            @Override
            public int accept(ItemStack prototype, int amount) {
                return storage.insert(prototype, amount, false);
            }
        };
    }

    /**
     * Cuts {@code wanted} items of {@code target}, purely from what {@code storage} already holds.
     */
    public static Result cut(ServerLevel level, NetworkStorage storage, ItemStack target,
                             int wanted, Sink sink, Overflow overflow) {
        return cut(level, storage, target, wanted, sink, overflow, true);
    }

    /**
     * As {@link #cut} -- same rules, same results -- but without the per-block log line.
     */
    public static Result cutQuietly(ServerLevel level, NetworkStorage storage, ItemStack target,
                                    int wanted, Sink sink, Overflow overflow) {
        return cut(level, storage, target, wanted, sink, overflow, false);
    }

    private static Result cut(ServerLevel level, NetworkStorage storage, ItemStack target,
                              int wanted, Sink sink, Overflow overflow, boolean log) {
        if (wanted <= 0 || !BridgeConfig.DOMUM_CRAFTING.get() || !DomumSupport.available()) {
            return Result.NOTHING;
        }
        CraftPlan plan = DomumSupport.quote(level, target).plan();
        if (plan == null) {
            return Result.NOTHING;
        }

        // Crafts are capped per call by MAX_CRAFTS_PER_POLL, however much is wanted.
        int crafts = Math.min((wanted + plan.outputPerCraft() - 1) / plan.outputPerCraft(),
                BridgeConfig.MAX_CRAFTS_PER_POLL.get());
        // Limited to the destination's real room, not to what has been demanded.
        crafts = Math.min(crafts, sink.room(target, crafts * plan.outputPerCraft()) / plan.outputPerCraft());

        // Room for less than one craft's output rounds down to zero crafts, e.g. room 3 at 4 per
        // craft.
        if (crafts <= 0) {
            note(target, "nowhere to put " + plan.outputPerCraft() + " more (hut and warehouse full)");
            return Result.NOTHING;
        }

        // Read first, take second.
        List<ItemStack> shortfalls = new ArrayList<>();
        int affordable = crafts;
        for (CraftPlan.MaterialCost cost : plan.materials()) {
            // A denied material aborts with no shortfalls reported.
            if (RequestScanner.isDenied(cost.prototype())) return Result.NOTHING;
            int available = storage.extract(cost.prototype(), crafts * cost.perCraft(), true);
            affordable = Math.min(affordable, available / cost.perCraft());
            // Shortfalls are measured against the planned crafts, not the affordable ones. For
            // example, 3 crafts at 2 each with 4 available leaves 2 missing and 2 affordable.
            int missing = crafts * cost.perCraft() - available;
            if (missing > 0) shortfalls.add(cost.prototype().copyWithCount(missing));
        }

        if (affordable <= 0) {
            note(target, "not enough material, short of " + describe(shortfalls));
            return new Result(0, shortfalls);
        }

        List<ItemStack> consumed = new ArrayList<>(plan.materials().size());
        // Materials are taken in plan order, so a failure partway leaves the earlier materials
        // already taken.
        for (CraftPlan.MaterialCost cost : plan.materials()) {
            int need = affordable * cost.perCraft();
            int taken = storage.extract(cost.prototype(), need, false);
            if (taken > 0) consumed.add(cost.prototype().copyWithCount(taken));
            if (taken < need) {
                // The simulation promised more than the extraction delivered; hand back what came out.
                for (ItemStack refund : consumed) overflow.give(refund, refund.getCount());
                // Refunds go to the overflow, not back into storage, and nothing counts as
                // produced.
                return new Result(0, shortfalls);
            }
        }

        int produced = affordable * plan.outputPerCraft();
        int accepted = sink.accept(target, produced);
        // Output the sink refuses goes to the overflow, while the Result counts only what the sink
        // accepted.
        if (accepted < produced) overflow.give(target, produced - accepted);
        // A success clears the item's last note, so the next failure is logged again.
        LAST_NOTE.remove(target.getItem().toString());
        if (log) {
            Mass.LOGGER.info("Cut {}x {} from {} material stacks ({} crafts, {} per craft){}",
                    produced, target.getItem(), plan.materials().size(), affordable, plan.outputPerCraft(),
                    shortfalls.isEmpty() ? "" : "; still short of " + describe(shortfalls));
        }
        return new Result(accepted, shortfalls);
    }

    /**
     * Logs, once per item and reason, why a Domum block cannot be cut.
     */
    public static void explain(ServerLevel level, ItemStack target) {
        if (!DomumSupport.available()) return;
        Quote quote = DomumSupport.quote(level, target);
        // NOT_DOMUM is compared by identity, because the constant is a shared instance.
        if (quote.cuttable() || quote == Quote.NOT_DOMUM) return;
        String key = target.getItem() + "/" + quote.reason();
        if (EXPLAINED.add(key)) {
            Mass.LOGGER.info("Not cutting {}: {}", target.getItem(), quote.reason());
        }
    }

    private static final Set<String> EXPLAINED = ConcurrentHashMap.newKeySet();

    // What the last exchange said about each item, so a sustained drought is one line, not one per poll.
    private static final Map<String, String> LAST_NOTE = new ConcurrentHashMap<>();

    private static void note(ItemStack target, String what) {
        String item = target.getItem().toString();
        // put returns the previous note, so a line is logged only on the first note or when the
        // message changes.
        if (!what.equals(LAST_NOTE.put(item, what))) {
            Mass.LOGGER.info("Cutting {}: {}", item, what);
        }
        // Past 512 items the notes are dropped wholesale, which bounds memory at the cost of
        // repeating some lines.
        if (LAST_NOTE.size() > 512) LAST_NOTE.clear();
    }

    private static String describe(List<ItemStack> stacks) {
        StringBuilder out = new StringBuilder();
        for (ItemStack stack : stacks) {
            if (out.length() > 0) out.append(", ");
            out.append(stack.getCount()).append("x ").append(stack.getItem());
        }
        return out.toString();
    }

    private DomumCutting() {}
}
