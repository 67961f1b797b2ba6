/*
 * Pushes game events into the per-level ColonyQuests store, whose QuestBooks are keyed by colony
 * id. A player's kill advances slay quests in each non-empty book whose colony contains the
 * victim's position. Speaking to a colony citizen with the main hand marks that citizen visited in
 * their colony's book.
 */
package ca.syvovan.mass.board;

import com.minecolonies.api.colony.ICitizenData;
import com.minecolonies.api.colony.IColony;
import com.minecolonies.api.colony.IColonyManager;
import com.minecolonies.api.colony.IVisitorData;
import com.minecolonies.api.entity.citizen.AbstractEntityCitizen;

import java.util.Map;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

/** Feeds the board's quests from the game. */
public final class QuestEvents {

    /** A player killed something, a slay quest may advance. */
    public static void onDeath(LivingDeathEvent event) {
        // Only deaths whose source entity is a server player count; other killers and the
        // environment are ignored.
        if (!(event.getSource().getEntity() instanceof ServerPlayer)) return;
        if (!(event.getEntity().level() instanceof ServerLevel level)) return;
        ColonyQuests store = ColonyQuests.get(level);

        for (Map.Entry<Integer, QuestBook> entry : store.books().entrySet()) {
            QuestBook book = entry.getValue();
            // Empty books are skipped before the colony lookup, which saves a manager query for
            // them.
            if (book.size() == 0) continue;
            // Only counts when the kill happened inside that colony.
            IColony colony = IColonyManager.getInstance().getColonyByWorld(entry.getKey(), level);
            // A null colony means that id has no colony in this level; a kill outside its area
            // also leaves the book alone.
            if (colony == null || !colony.isCoordInColony(level, event.getEntity().blockPosition())) {
                continue;
            }
            // Each book passing the checks advances on its own, so overlapping colony areas would
            // each count the same kill.
            book.advanceSlay(event.getEntity().getType());
        }
    }

    /** A citizen was spoken to. */
    public static void onInteract(PlayerInteractEvent.EntityInteract event) {
        // Interaction events fire once per hand, so keeping only the main hand stops one click
        // from marking the citizen twice.
        if (event.getHand() != InteractionHand.MAIN_HAND) return;
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        if (!(event.getTarget() instanceof AbstractEntityCitizen entity)) return;

        ICitizenData data = entity.getCitizenData();
        // Visitors are excluded, as are citizens with no data or no colony, so only settled
        // citizens are marked.
        if (data == null || data instanceof IVisitorData || data.getColony() == null) return;

        QuestBook book = ColonyQuests.get(level).books().get(data.getColony().getID());
        // A colony with no book yet has nothing to mark.
        if (book != null) book.markVisited(data.getId());
    }

    private QuestEvents() {}
}
