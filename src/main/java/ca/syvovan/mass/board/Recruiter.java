/*
 * Recruits one visitor by looking it up in the colony's visitor manager and running a fresh
 * recruitment interaction's server response with the positive answer, as if the player had picked
 * it in dialogue. It returns false when the visitor manager is missing or the id is not a visitor.
 */
package ca.syvovan.mass.board;

import ca.syvovan.mass.Mass;

import com.minecolonies.api.colony.ICivilianData;
import com.minecolonies.api.colony.IColony;
import com.minecolonies.api.colony.IVisitorData;
import com.minecolonies.api.colony.interactionhandling.ChatPriority;
import com.minecolonies.core.colony.interactionhandling.RecruitmentInteraction;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/** Recruits a visitor through the colony's own recruitment interaction. */
public final class Recruiter {

    /** The positive answer. */
    private static final int RECRUIT_RESPONSE = 1;

    /** Recruits one, as {@code player} asked for it to be. */
    public static boolean recruit(IColony colony, int visitorId, ServerPlayer player) {
        if (colony.getVisitorManager() == null) return false;
        ICivilianData civilian = colony.getVisitorManager().getCivilian(visitorId);
        if (!(civilian instanceof IVisitorData visitor)) return false;

        try {
            // The interaction's text is empty because it is never shown; only its response handler
            // runs.
            new RecruitmentInteraction(Component.empty(), ChatPriority.IMPORTANT)
                    .onServerResponseTriggered(RECRUIT_RESPONSE, player, visitor);
            return true;
        } catch (Exception e) {
            // Any exception from the recruitment is logged with the visitor id and stack trace,
            // and the player gets a translated failure message.
            Mass.LOGGER.error("Recruiting visitor {} from the board failed", visitorId, e);
            player.sendSystemMessage(Component.translatable("mass.board.recruit.failed"));
            return true;
        }
    }

    private Recruiter() {}
}
