package ca.syvovan.mass.storage.ae2;

import appeng.api.networking.IGrid;
import appeng.api.networking.IGridNode;
import appeng.api.networking.crafting.CalculationStrategy;
import appeng.api.networking.crafting.CraftingSubmitErrorCode;
import appeng.api.networking.crafting.ICraftingPlan;
import appeng.api.networking.crafting.ICraftingService;
import appeng.api.networking.crafting.ICraftingSimulationRequester;
import appeng.api.networking.crafting.ICraftingSubmitResult;
import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.AEKey;

import ca.syvovan.mass.BridgeConfig;
import ca.syvovan.mass.Mass;
import ca.syvovan.mass.storage.NetworkCrafting;

import it.unimi.dsi.fastutil.objects.Object2LongMap;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Future;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;

/**
 * Autocrafting on an Applied Energistics grid.
 *
 * <p>{@code requestCraft} may be called repeatedly while a job is short, so everything here is
 * asynchronous and throttled: a calculation is started, collected once it is done and submitted.
 * Refusals back off ({@code RETRY_AFTER}), plans waiting for a free CPU are held ({@code QUEUED}),
 * and the same outcome reported twice in a row is logged once.
 *
 * <p>The state is static and shared, so every request key is scoped to this grid's identity first.
 */
class Ae2Autocrafting implements NetworkCrafting, ICraftingSimulationRequester {

    /**
     * A calculation that has been started but not collected, kept with when it started so one that never
     * comes can be dropped (see {@link #expireStale}).
     */
    private record Pending(Future<ICraftingPlan> future, long startedAt) {}

    /** Calculations in flight, keyed by scoped request key. */
    private static final Map<String, Pending> PENDING = new HashMap<>();

    /** How long a started calculation may go unclaimed before it is cancelled and dropped. */
    private static final long PENDING_TIMEOUT_MS = 60_000L;

    /** Cap on calculations in flight (and on plans waiting for a CPU); requests past it are deferred. */
    private static final int MAX_PENDING = 128;

    /**
     * Outcome last reported, keyed by request, so the same answer repeated is logged once rather than
     * flooding the log. Cleared for a request when it is forced.
     */
    private static final Map<String, String> LAST_OUTCOME = new HashMap<>();

    /**
     * put returns the previous outcome, so a line is logged only when this key's outcome changes.
     */
    private static void report(String key, ItemStack what, String outcome) {
        if (!outcome.equals(LAST_OUTCOME.put(key, outcome))) {
            Mass.LOGGER.info("Autocraft {} for request {}: {}", what.getItem(), key, outcome);
        }
        // Past 512 keys the whole map is wiped rather than trimmed, so every key's next outcome is
        // logged again.
        if (LAST_OUTCOME.size() > 512) {
            LAST_OUTCOME.clear();
        }
    }

    /** Requests that were refused, valued by when they may be asked again. */
    private static final Map<String, Long> RETRY_AFTER = new HashMap<>();

    /**
     * Calculated plans that could not start because no crafting CPU was free. They are submitted again
     * on the next request instead of being recalculated, until they grow older than
     * {@link #QUEUED_MAX_AGE_MS}.
     */
    private static final Map<String, Queued> QUEUED = new HashMap<>();

    /** How long a submission may sit waiting for a CPU before it is let go. */
    private static final long QUEUED_MAX_AGE_MS = 120_000L;

    private static final class Queued {

        final ICraftingPlan plan;

        /** When this plan first wanted a CPU, kept across retries so the age cap measures total waiting. */
        final long queuedAt;

        Queued(ICraftingPlan plan, long queuedAt) {
            this.plan = plan;
            this.queuedAt = queuedAt;
        }
    }

    /**
     * These codes mean the plan is sound and only a CPU is lacking, so trySubmit holds the plan
     * instead of backing off.
     */
    private static boolean waitingForCpu(CraftingSubmitErrorCode code) {
        return code == CraftingSubmitErrorCode.NO_CPU_FOUND
                || code == CraftingSubmitErrorCode.NO_SUITABLE_CPU_FOUND
                || code == CraftingSubmitErrorCode.CPU_BUSY
                || code == CraftingSubmitErrorCode.CPU_OFFLINE;
    }

    /** These requests are not player-initiated, so an empty source is used. */
    private static final IActionSource SOURCE = IActionSource.empty();

    private final ServerLevel level;
    private final IGridNode node;
    private final IGrid grid;

    Ae2Autocrafting(ServerLevel level, IGridNode node, IGrid grid) {
        this.level = level;
        this.node = node;
        this.grid = grid;
    }

    @Override
    public IActionSource getActionSource() {
        return SOURCE;
    }

    @Override
    public IGridNode getGridNode() {
        return node;
    }

    @Override
    public boolean canCraft(ItemStack output) {
        AEItemKey key = AEItemKey.of(output);
        return key != null && service().isCraftable(key);
    }

    @Override
    public void noteUncraftable(ItemStack output, String jobKey) {
        String key = scoped(jobKey);
        Long existing = RETRY_AFTER.get(key);
        // Only start a new window once the previous one has run out, so repeated calls do not keep
        // pushing the deadline back.
        if (existing == null || System.currentTimeMillis() >= existing) {
            backOff(key);
            report(key, output, "no pattern in the network");
        }
    }

    /** Don't ask for this request again until the configured retry delay has passed. */
    private static void backOff(String requestKey) {
        // Example: a retry setting of 30 gives a deadline 30,000 ms from now.
        RETRY_AFTER.put(requestKey, System.currentTimeMillis() + BridgeConfig.AUTOCRAFT_RETRY_SECONDS.get() * 1000L);
        // Past 512 entries every back-off is forgotten at once, and all those requests may be
        // asked again straight away.
        if (RETRY_AFTER.size() > 512) {
            RETRY_AFTER.clear();
        }
    }

    @Override
    public boolean refusedRecently(String jobKey) {
        Long until = RETRY_AFTER.get(scoped(jobKey));
        // An expired deadline stays in the map until it is replaced or cleared; it simply stops
        // counting.
        return until != null && System.currentTimeMillis() < until;
    }

    @Override
    public long alreadyCrafting(ItemStack output) {
        AEItemKey key = AEItemKey.of(output);
        return key == null ? 0L : service().getRequestedAmount(key);
    }

    /**
     * Stamp a request key with this grid's identity before it is used anywhere. The maps above are
     * static, so without this one grid's answers would apply to another grid's requests.
     */
    private String scoped(String requestKey) {
        // Example: key "job" on a grid whose identity hash is 12345 becomes "12345/job".
        return System.identityHashCode(grid) + "/" + requestKey;
    }

    @Override
    public boolean requestCraft(ItemStack output, int amount, String requestKey, boolean force) {
        // From here on every map lookup uses the scoped key, never the caller's raw one.
        requestKey = scoped(requestKey);
        AEItemKey key = AEItemKey.of(output);
        if (key == null || amount <= 0) {
            return false;
        }
        // Expire first, so a timed-out calculation or an over-age plan is not picked up below.
        expireStale();

        if (force) {
            // Forget the earlier refusal and its reported outcome so the request is tried right away.
            RETRY_AFTER.remove(requestKey);
            LAST_OUTCOME.remove(requestKey);
        } else {
            // Do not recalculate a request that is still inside its back-off window, unless a plan
            // for it is already waiting on a CPU.
            Long retryAt = RETRY_AFTER.get(requestKey);
            if (retryAt != null && System.currentTimeMillis() < retryAt && !QUEUED.containsKey(requestKey)) {
                return false;
            }
        }

        // A submission already waiting on a CPU: try it again rather than calculating a second
        // identical order.
        Queued queued = QUEUED.get(requestKey);
        if (queued != null) {
            // The age runs from the first CPU wait, so a plan retried on every call still leaves
            // after 120 s in total.
            if (System.currentTimeMillis() - queued.queuedAt <= QUEUED_MAX_AGE_MS) {
                return trySubmit(queued.plan, output, requestKey, queued.queuedAt);
            }
            // It is too old, so drop it and fall through to a fresh calculation.
            QUEUED.remove(requestKey);
        }

        Pending pending = PENDING.get(requestKey);
        if (pending != null) {
            if (!pending.future.isDone()) {
                report(requestKey, output, "planning");
                return true; // still calculating the same thing - wait, do not re-ask
            }
            // It is removed before collection, so a failed result is never collected twice. The
            // next call starts a new calculation unless a back-off stops it.
            PENDING.remove(requestKey);
            return submit(pending.future, output, requestKey);
        }

        if (PENDING.size() >= MAX_PENDING) {
            // Defer, do not evict: every PENDING entry is a calculation a caller is waiting on.
            report(requestKey, output, "too many calculations in flight, waiting");
            return false;
        }
        try {
            PENDING.put(requestKey, new Pending(
                    service().beginCraftingCalculation(level, this, key, amount, CalculationStrategy.CRAFT_LESS),
                    System.currentTimeMillis()));
            report(requestKey, output, "calculation started for " + amount);
            return true;
        } catch (Exception e) {
            // No back-off is set here, so the next call tries to start the calculation again.
            Mass.LOGGER.error("Could not start an AE2 crafting calculation for {}", output.getItem(), e);
            return false;
        }
    }

    /** Collect a finished calculation and submit it. */
    private boolean submit(Future<ICraftingPlan> future, ItemStack output, String requestKey) {
        ICraftingPlan plan;
        try {
            // This is only reached after isDone() returned true, so get() does not wait.
            plan = future.get();
        } catch (Exception e) {
            backOff(requestKey);
            report(requestKey, output, "calculation failed: " + e);
            return false;
        }
        // No back-off is set here, so the next call recalculates at once.
        if (plan == null) {
            report(requestKey, output, "no plan produced");
            return false;
        }
        if (plan.simulation()) {
            // Nothing can be made: say which ingredients are missing rather than fail generically.
            backOff(requestKey);
            report(requestKey, output, "cannot be completed, missing " + describeMissing(plan));
            return false;
        }
        // A freshly collected plan starts its CPU wait now.
        return trySubmit(plan, output, requestKey, System.currentTimeMillis());
    }

    /** Hand a plan to the grid, holding it for later if no CPU is free. */
    private boolean trySubmit(ICraftingPlan plan, ItemStack output, String requestKey, long queuedAt) {
        ICraftingSubmitResult result = service().submitJob(plan, null, null, false, SOURCE);
        if (result.successful()) {
            // Any earlier hold is cleared, so a later call for this key starts a new order.
            QUEUED.remove(requestKey);
            report(requestKey, output, "submitted");
            return true;
        }
        if (waitingForCpu(result.errorCode())) {
            // A key already queued may always be refreshed; only new keys count against the cap.
            if (QUEUED.size() >= MAX_PENDING && !QUEUED.containsKey(requestKey)) {
                // Defer rather than evict; the age cap eventually clears waiting entries.
                report(requestKey, output, "too many jobs waiting for a CPU");
                return false;
            }
            // queuedAt is carried over unchanged on retries, so the age cap keeps running from the
            // first wait.
            QUEUED.put(requestKey, new Queued(plan, queuedAt));
            report(requestKey, output, "queued, waiting for a free crafting CPU");
            return true;
        }
        // Any other error is final for this plan: drop it and back off, so it is not resubmitted
        // on every call.
        QUEUED.remove(requestKey);
        backOff(requestKey);
        report(requestKey, output, "AE2 refused the job: " + result.errorCode()
                + (result.errorDetail() == null ? "" : " " + result.errorDetail()));
        return false;
    }

    /** The plan's missing list, readable enough to tell missing ingredients apart from missing patterns. */
    private String describeMissing(ICraftingPlan plan) {
        StringBuilder out = new StringBuilder();
        for (Object2LongMap.Entry<AEKey> missing : plan.missingItems()) {
            if (out.length() > 0) {
                out.append(", ");
            }
            out.append(missing.getKey()).append(" x").append(missing.getLongValue());
            boolean craftable = service().isCraftable(missing.getKey());
            out.append(craftable ? " (has a pattern, inputs unavailable)" : " (NO PATTERN on this grid)");
            // The length is checked after appending, so the text can run somewhat past 400
            // characters before the ellipsis.
            if (out.length() > 400) {
                out.append(" ...");
                break;
            }
        }
        return out.length() == 0 ? "(nothing reported)" : out.toString();
    }

    /**
     * Drop queued plans that have been waiting longer than {@link #QUEUED_MAX_AGE_MS}, and cancel and
     * drop calculations older than {@link #PENDING_TIMEOUT_MS}.
     */
    private void expireStale() {
        long now = System.currentTimeMillis();
        QUEUED.entrySet().removeIf(e -> now - e.getValue().queuedAt > QUEUED_MAX_AGE_MS);

        Iterator<Map.Entry<String, Pending>> it = PENDING.entrySet().iterator();
        while (it.hasNext()) {
            Pending pending = it.next().getValue();
            if (now - pending.startedAt > PENDING_TIMEOUT_MS) {
                // The entry is removed whether or not the cancel succeeds, so the next request for
                // this key starts over.
                pending.future.cancel(true);
                it.remove();
            }
        }
    }

    private ICraftingService service() {
        return grid.getCraftingService();
    }
}
