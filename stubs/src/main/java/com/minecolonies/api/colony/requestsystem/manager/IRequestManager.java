// Stand-in for MineColonies' colony request manager.
package com.minecolonies.api.colony.requestsystem.manager;

import com.minecolonies.api.colony.requestsystem.request.IRequest;
import com.minecolonies.api.colony.requestsystem.resolver.IQueuedRequestResolver;
import com.minecolonies.api.colony.requestsystem.token.IToken;

public interface IRequestManager {
    IQueuedRequestResolver<?> getRetryingRequestResolver();

    IQueuedRequestResolver<?> getPlayerResolver();

    /** @throws IllegalArgumentException for a token this manager does not know */
    IRequest<?> getRequestForToken(IToken<?> token);
}
