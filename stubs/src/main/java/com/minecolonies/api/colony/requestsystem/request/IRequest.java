// Stand-in for MineColonies' request: what is asked, by whom, its state and what was delivered.
package com.minecolonies.api.colony.requestsystem.request;

import com.minecolonies.api.colony.requestsystem.requester.IRequester;
import com.minecolonies.api.colony.requestsystem.token.IToken;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

public interface IRequest<R> {
    IToken<?> getId();

    R getRequest();

    RequestState getState();

    IRequester getRequester();

    List<ItemStack> getDeliveries();

    Component getShortDisplayString();
}
