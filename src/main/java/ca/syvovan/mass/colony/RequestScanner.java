package ca.syvovan.mass.colony;

import ca.syvovan.mass.BridgeConfig;

import com.minecolonies.api.colony.IColony;
import com.minecolonies.api.colony.requestsystem.manager.IRequestManager;
import com.minecolonies.api.colony.requestsystem.request.IRequest;
import com.minecolonies.api.colony.requestsystem.request.RequestState;
import com.minecolonies.api.colony.requestsystem.requestable.Burnable;
import com.minecolonies.api.colony.requestsystem.requestable.Food;
import com.minecolonies.api.colony.requestsystem.requestable.IConcreteDeliverable;
import com.minecolonies.api.colony.requestsystem.requestable.IDeliverable;
import com.minecolonies.api.colony.requestsystem.requestable.Tool;
import com.minecolonies.api.colony.requestsystem.resolver.IQueuedRequestResolver;
import com.minecolonies.api.colony.requestsystem.token.IToken;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/**
 * Collects the open deliverable requests of a colony from its retrying and player resolvers.
 */
public final class RequestScanner {

    /** States that mean the request is still outstanding. */
    private static final Set<RequestState> OPEN_STATES = EnumSet.of(
            RequestState.CREATED,
            RequestState.REPORTED,
            RequestState.ASSIGNING,
            RequestState.ASSIGNED,
            RequestState.IN_PROGRESS,
            RequestState.FOLLOWUP_IN_PROGRESS);

    /**
     * One still-open request, reduced to what the monitor needs to show and to fulfil it.
     *
     * @param request the live request
     * @param deliverable what was asked for
     * @param key the token identifier as text
     * @param alreadyDelivered how much of it the colony has already been handed
     * @param icon the item to draw for the request
     * @param requester who is waiting
     * @param eligible whether automation is configured to fulfil this kind of request
     */
    public record OpenRequest(
            IRequest<?> request,
            IDeliverable deliverable,
            String key,
            int alreadyDelivered,
            ItemStack icon,
            Component requester,
            boolean eligible) {
        /** Amount the request asks for. */
        public int wanted() {
            return deliverable.getCount();
        }
    }

    /**
     * Collects every open deliverable request for {@code colony}.
     *
     * @param colony the colony to scan
     * @return the open requests, or {@code null} if the colony has no request manager
     */
    @Nullable
    public static List<OpenRequest> scan(final IColony colony) {
        final IRequestManager manager = colony.getRequestManager();
        if (manager == null) {
            return null;
        }

        // Tokens from both resolvers, without duplicates, in order of first appearance.
        final LinkedHashSet<IToken<?>> assigned = new LinkedHashSet<>();
        // The retrying resolver is read first, so its tokens keep their place, and a token
        // assigned to both resolvers appears only once.
        collect(manager.getRetryingRequestResolver(), assigned);
        collect(manager.getPlayerResolver(), assigned);

        final List<OpenRequest> open = new ArrayList<>(assigned.size());
        for (final IToken<?> token : assigned) {
            final IRequest<?> request = requestFor(manager, token);
            // Tokens can point to requests that are gone or already settled; those are skipped
            // rather than shown.
            if (request == null || !OPEN_STATES.contains(request.getState())) {
                continue;
            }
            // Only deliverables asking for at least one item get through, so wanted() is never
            // below 1 for a listed request.
            if (!(request.getRequest() instanceof IDeliverable deliverable) || deliverable.getCount() <= 0) {
                continue;
            }

            // Each entry is built from the same live request, so alreadyDelivered and eligible
            // describe it as it stood when scanned.
            open.add(new OpenRequest(
                    request,
                    deliverable,
                    key(token),
                    delivered(request, deliverable),
                    icon(deliverable),
                    requesterName(manager, request),
                    isAllowed(deliverable)));
        }
        return open;
    }

    private static void collect(final IQueuedRequestResolver<?> resolver, final Set<IToken<?>> into) {
        if (resolver != null) {
            into.addAll(resolver.getAllAssignedRequests());
        }
    }

    private static IRequest<?> requestFor(final IRequestManager manager, final IToken<?> token) {
        try {
            return manager.getRequestForToken(token);
        } catch (final IllegalArgumentException goneSinceTheListWasBuilt) {
            return null;
        }
    }

    /**
     * Of the deliverable, how much has already been handed over, counted from the delivered stacks
     * that match it.
     */
    private static int delivered(final IRequest<?> request, final IDeliverable deliverable) {
        int count = 0;
        for (final ItemStack stack : request.getDeliveries()) {
            // Empty stacks and stacks that do not match the deliverable are not counted; for
            // example, matching stacks of 16 and 16 beside 8 of another item give 32.
            if (!stack.isEmpty() && deliverable.matches(stack)) {
                count += stack.getCount();
            }
        }
        return count;
    }

    /**
     * An item to represent a request.
     *
     * <p>For a tool this is the preferred vanilla equipment, where configured and available. Otherwise it
     * is the first requested item, or else the request's result. There is sometimes nothing to show.
     */
    public static ItemStack icon(final IDeliverable deliverable) {
        // Vanilla equipment is tried only for tool requests with the preference switched on; an
        // empty list falls through to the requested items.
        if (deliverable instanceof Tool tool && BridgeConfig.PREFER_VANILLA_EQUIPMENT.get()) {
            final List<ItemStack> vanilla = VanillaEquipment.preferred(tool);
            if (!vanilla.isEmpty()) {
                return vanilla.get(0);
            }
        }
        if (deliverable instanceof IConcreteDeliverable concrete) {
            for (final ItemStack stack : concrete.getRequestedItems()) {
                if (!stack.isEmpty()) {
                    // The icon is always a single item, whatever amount is requested.
                    return stack.copyWithCount(1);
                }
            }
        }
        final ItemStack result = deliverable.getResult();
        // When there is nothing to draw this returns ItemStack.EMPTY, never null.
        return (result == null || result.isEmpty()) ? ItemStack.EMPTY : result.copyWithCount(1);
    }

    private static Component requesterName(final IRequestManager manager, final IRequest<?> request) {
        try {
            return request.getRequester().getRequesterDisplayName(manager, request);
        } catch (final Exception e) {
            return Component.translatable("mass.monitor.unknown_requester");
        }
    }

    /** Whether automation is configured to fulfil this kind of request. */
    private static boolean isAllowed(final IDeliverable deliverable) {
        // Each kind is switched off independently; a deliverable that is none of these kinds is
        // always allowed.
        if (deliverable instanceof Tool && !BridgeConfig.FULFILL_TOOL_REQUESTS.get()) {
            return false;
        }
        if (deliverable instanceof Food && !BridgeConfig.FULFILL_FOOD_REQUESTS.get()) {
            return false;
        }
        if (deliverable instanceof Burnable && !BridgeConfig.FULFILL_BURNABLE_REQUESTS.get()) {
            return false;
        }
        return true;
    }

    /** Whether the operator has excluded this item from automated fulfilment. */
    public static boolean isDenied(final ItemStack stack) {
        final List<? extends String> deny = BridgeConfig.ITEM_DENY_LIST.get();
        // An empty deny list answers without a registry lookup.
        if (deny.isEmpty()) {
            return false;
        }
        // Entries are compared with the full registry id as text, namespace included, such as
        // "minecraft:stone".
        return deny.contains(BuiltInRegistries.ITEM.getKey(stack.getItem()).toString());
    }

    /** The token identifier as text; a null identifier becomes {@code "null"}. */
    public static String key(final IToken<?> token) {
        return String.valueOf(token.getIdentifier());
    }

    private RequestScanner() {}
}
