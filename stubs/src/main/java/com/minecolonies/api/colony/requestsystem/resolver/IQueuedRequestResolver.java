// Stand-in for MineColonies' resolver that keeps a queue of assigned requests.
package com.minecolonies.api.colony.requestsystem.resolver;

import com.minecolonies.api.colony.requestsystem.token.IToken;

import java.util.Collection;

public interface IQueuedRequestResolver<R> {
    Collection<IToken<?>> getAllAssignedRequests();
}
