package ca.syvovan.mass.board;

import ca.syvovan.mass.colony.CitizenScanner;

import com.minecolonies.api.colony.ICivilianData;
import com.minecolonies.api.colony.IColony;
import com.minecolonies.api.colony.IVisitorData;
import com.minecolonies.api.entity.citizen.Skill;
import com.minecolonies.api.util.InventoryUtils;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.wrapper.InvWrapper;

import org.jetbrains.annotations.Nullable;

/**
 * Takes the census of a colony's visitors.
 *
 * <p>A visitor's {@link IVisitorData#getSaturation() saturation} is read as the time they have
 * left before leaving.
 */
public final class VisitorScanner {

    /** Where saturation starts, which is where the visiting clock reads zero. */
    public static final double START_SATURATION = 60.0;

    /** How much of it a single drain takes. */
    public static final double DRAIN_PER_STEP = 0.02;

    /** How often saturation is drained from a visitor, in ticks. */
    public static final int TICKS_PER_STEP = 50;

    /** Every skill, in the order the game keeps them. */
    private static final Skill[] SKILLS = Skill.values();

    /** Takes the census, soonest to leave first. */
    public static List<VisitorEntry> scan(IColony colony, @Nullable ServerPlayer player) {
        // A colony without a visitor manager has no visitors to list.
        if (colony.getVisitorManager() == null) return List.of();
        // Room means the current count is below the potential maximum. With no citizen manager
        // there is never room.
        boolean room = colony.getCitizenManager() != null
                && colony.getCitizenManager().getCurrentCitizenCount()
                        < colony.getCitizenManager().getPotentialMaxCitizens();

        List<VisitorEntry> entries = new ArrayList<>();
        for (ICivilianData civilian : colony.getVisitorManager().getCivilianDataMap().values()) {
            // The cap is applied before sorting, so which 64 are kept depends on map order, not on
            // who leaves soonest.
            if (entries.size() >= VisitorEntry.MAX_VISITORS) break;
            if (civilian instanceof IVisitorData visitor) {
                entries.add(describe(colony, visitor, player, room));
            }
        }
        // Ascending ticksLeft, so the visitor closest to leaving comes first.
        entries.sort((a, b) -> Long.compare(a.ticksLeft(), b.ticksLeft()));
        return entries;
    }

    /** One visitor, as the board will show them. */
    private static VisitorEntry describe(IColony colony, IVisitorData visitor, @Nullable ServerPlayer player,
            boolean room) {
        List<Integer> skills = new ArrayList<>(SKILLS.length);
        // One value per Skill in enum order, so index i always means SKILLS[i]; skill() and
        // isBest() rely on this.
        for (Skill skill : SKILLS) skills.add(CitizenScanner.safeSkill(visitor, skill));
        List<Integer> best = JobSkills.strongest(skills, 2);
        JobSkills.Entry job = JobSkills.best(skills);

        // Negative saturation is treated as none left.
        double left = Math.max(0.0, visitor.getSaturation());
        // The stack is copied so the entry does not share the visitor's own stack. A null cost
        // becomes EMPTY.
        ItemStack cost = visitor.getRecruitCost() == null ? ItemStack.EMPTY : visitor.getRecruitCost().copy();

        return new VisitorEntry(
                visitor.getId(),
                visitor.getName(),
                cost,
                left,
                ticksFor(left),
                ticksFor(Math.max(0.0, START_SATURATION - left)),
                CitizenScanner.happiness(colony, visitor, 0.0),
                List.copyOf(skills),
                best,
                job == null ? Component.translatable("mass.board.anyjob") : Component.translatable(job.job().getTranslationKey()),
                Pitch.build(visitor.getId(), visitor.getName(), best, job),
                canAfford(player, cost),
                room);
    }

    /** Turns saturation into the ticks it covers at the drain rate. */
    public static long ticksFor(double saturation) {
        // For example, 60 / 0.02 = 3000 steps × 50 = 150000 ticks, and 1.0 gives 50 × 50 = 2500
        // ticks.
        return Math.round(saturation / DRAIN_PER_STEP) * TICKS_PER_STEP;
    }

    /** Whether {@code player} could pay for a visitor's recruitment. */
    public static boolean canAfford(@Nullable ServerPlayer player, ItemStack cost) {
        // Without a player nobody can pay.
        if (player == null) return false;
        // Creative players and free visitors always count as affordable.
        if (player.isCreative() || cost.isEmpty()) return true;
        // Matches by item only, summed over the whole inventory, and compares the total with the
        // cost's count.
        return InventoryUtils.getItemCountInItemHandler(new InvWrapper(player.getInventory()),
                stack -> ItemStack.isSameItem(stack, cost)) >= cost.getCount();
    }

    private VisitorScanner() {}
}
