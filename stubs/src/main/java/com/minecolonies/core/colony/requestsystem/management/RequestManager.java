// Stand-in for MineColonies' request manager: the requests the host adds, their states and deliveries,
// queued on a retrying and a player resolver until they close.
package com.minecolonies.core.colony.requestsystem.management;

import com.minecolonies.api.colony.requestsystem.manager.IRequestManager;
import com.minecolonies.api.colony.requestsystem.request.IRequest;
import com.minecolonies.api.colony.requestsystem.request.RequestState;
import com.minecolonies.api.colony.requestsystem.requestable.IConcreteDeliverable;
import com.minecolonies.api.colony.requestsystem.requestable.IDeliverable;
import com.minecolonies.api.colony.requestsystem.requester.IRequester;
import com.minecolonies.api.colony.requestsystem.resolver.IQueuedRequestResolver;
import com.minecolonies.api.colony.requestsystem.token.IToken;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

public class RequestManager implements IRequestManager {
    private final Map<IToken<?>, Request<?>> requests = new LinkedHashMap<>();
    private final Resolver retrying = new Resolver();
    private final Resolver player = new Resolver();

    /** Files a new request, queued on the retrying resolver, or the player resolver when {@code toPlayer}. */
    public <R extends IDeliverable> Request<R> createRequest(IRequester requester, int citizenId, R deliverable, boolean toPlayer) {
        // This stub puts each new request straight onto one of its two fixed resolvers, whereas
        // MineColonies creates a request unassigned and chooses a resolver only when the request
        // is assigned.
        Request<R> request = new Request<>(new Token(UUID.randomUUID()), requester, citizenId, deliverable);
        requests.put(request.getId(), request);
        (toPlayer ? player : retrying).assigned.add(request.getId());
        return request;
    }

    /** Every request still open, in the order they were made. */
    public List<Request<?>> getOpenRequests() {
        List<Request<?>> open = new ArrayList<>();
        for (Request<?> request : requests.values()) if (request.getState().isOpen()) open.add(request);
        return open;
    }

    @Override
    public Resolver getRetryingRequestResolver() { return retrying; }

    @Override
    public Resolver getPlayerResolver() { return player; }

    @Override
    public Request<?> getRequestForToken(IToken<?> token) {
        Request<?> request = requests.get(token);
        if (request == null) throw new IllegalArgumentException("Unknown request token " + token);
        return request;
    }

    /** Moves a request along; a closed one leaves the resolvers' queues. */
    public void updateRequestState(IToken<?> token, RequestState state) {
        // Here a state change only records the new state and, once the request is closed, drops
        // its token from both queues; MineColonies' manager also acts on the new state, running
        // the handling for resolved, completed or cancelled requests.
        getRequestForToken(token).state = state;
        if (!state.isOpen()) {
            retrying.assigned.remove(token);
            player.assigned.remove(token);
        }
    }

    public record Token(UUID id) implements IToken<UUID> {
        @Override
        public UUID getIdentifier() { return id; }
    }

    public static class Resolver implements IQueuedRequestResolver<IDeliverable> {
        private final Set<IToken<?>> assigned = new LinkedHashSet<>();

        @Override
        public Collection<IToken<?>> getAllAssignedRequests() { return List.copyOf(assigned); }
    }

    public static class Request<R extends IDeliverable> implements IRequest<R> {
        private final IToken<?> id;
        private final IRequester requester;
        private final int citizenId;
        private final R request;
        private final List<ItemStack> deliveries = new ArrayList<>();
        private RequestState state = RequestState.CREATED;

        Request(IToken<?> id, IRequester requester, int citizenId, R request) {
            this.id = id;
            this.requester = requester;
            this.citizenId = citizenId;
            this.request = request;
        }

        @Override
        public IToken<?> getId() { return id; }

        @Override
        public R getRequest() { return request; }

        @Override
        public RequestState getState() { return state; }

        @Override
        public IRequester getRequester() { return requester; }

        /** The citizen the request is for, or -1 for the building itself. */
        public int getCitizenId() { return citizenId; }

        @Override
        public List<ItemStack> getDeliveries() { return deliveries; }

        public void addDelivery(ItemStack stack) { deliveries.add(stack.copy()); }

        @Override
        public Component getShortDisplayString() {
            ItemStack shown = request instanceof IConcreteDeliverable concrete && !concrete.getRequestedItems().isEmpty()
                    ? concrete.getRequestedItems().get(0) : request.getResult();
            return Component.literal(request.getCount() + " " + (shown.isEmpty() ? request.getClass().getSimpleName() : shown.getHoverName().getString()));
        }
    }
}
