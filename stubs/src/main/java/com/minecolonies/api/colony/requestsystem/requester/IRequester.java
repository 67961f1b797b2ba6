// Stand-in for MineColonies' requester: whoever waits on a request.
package com.minecolonies.api.colony.requestsystem.requester;

import com.minecolonies.api.colony.requestsystem.manager.IRequestManager;
import com.minecolonies.api.colony.requestsystem.request.IRequest;

import net.minecraft.network.chat.Component;

public interface IRequester {
    Component getRequesterDisplayName(IRequestManager manager, IRequest<?> request);
}
