// Stand-in for MineColonies' recruitment dialogue: the positive answer charges the recruit cost
// and turns the visitor into a citizen.
package com.minecolonies.core.colony.interactionhandling;

import com.minecolonies.api.colony.ICitizenData;
import com.minecolonies.api.colony.IColony;
import com.minecolonies.api.colony.IVisitorData;
import com.minecolonies.api.colony.interactionhandling.ChatPriority;
import com.minecolonies.api.util.InventoryUtils;
import com.minecolonies.core.colony.CitizenData;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.wrapper.InvWrapper;

public class RecruitmentInteraction {
    /** Index of the "recruit" answer. */
    public static final int RECRUIT = 1;

    /** The question the visitor asks and how urgently; the stand-in shows no dialogue. */
    public RecruitmentInteraction(Component inquiry, ChatPriority priority) {}

    public void onServerResponseTriggered(int responseId, Player player, ICitizenData data) {
        if (responseId != RECRUIT || !(data instanceof IVisitorData visitor)) return;
        IColony colony = visitor.getColony();
        if (colony.getCitizenManager().getCurrentCitizenCount() >= colony.getCitizenManager().getPotentialMaxCitizens()) {
            player.sendSystemMessage(Component.translatable("com.minecolonies.coremod.gui.chat.recruit.nospace", visitor.getName()));
            return;
        }
        ItemStack cost = visitor.getRecruitCost();
        if (!player.isCreative() && !cost.isEmpty()
                && !InventoryUtils.attemptReduceStackInItemHandler(new InvWrapper(player.getInventory()), cost, cost.getCount(), true, true)) {
            player.sendSystemMessage(Component.translatable("com.minecolonies.coremod.gui.chat.recruit.notenoughitems", cost.getCount(), cost.getHoverName()));
            return;
        }
        ICitizenData citizen = colony.getCitizenManager().createAndRegisterCivilianData();
        if (citizen instanceof CitizenData fresh) fresh.takeOver(visitor);
        colony.getVisitorManager().removeCivilian(visitor);
        player.sendSystemMessage(Component.translatable("com.minecolonies.coremod.gui.chat.recruit.recruited", citizen.getName(), colony.getName()));
    }
}
