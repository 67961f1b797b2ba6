package ca.syvovan.mass.diplomacy.alliance;

import ca.syvovan.mass.diplomacy.ColonyDiplomacy;

import com.minecolonies.api.entity.citizen.AbstractEntityCitizen;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

/** Alliance buff: citizens of a colony with the cold immunity buff don't freeze — both the
 *  freezing damage and the built-up freeze timer are wiped while the buff is active. */
public final class ColdImmunityBuff {

    /** Cancel the freezing damage outright. */
    public static void onDamage(final LivingIncomingDamageEvent event) {
        // The damage type is checked first so the ledger lookup runs only for freeze damage.
        if (!event.getSource().is(DamageTypes.FREEZE)) return;
        if (immune(event.getEntity())) event.setCanceled(true);
    }

    /** Clear an immune citizen's freeze timer every tick it has built up. */
    public static void onEntityTick(final EntityTickEvent.Post event) {
        // Runs for every entity every tick, so the cheap checks come before the ledger lookup.
        if (event.getEntity() instanceof AbstractEntityCitizen citizen
            && citizen.getTicksFrozen() > 0
            && immune(citizen)) {
            citizen.setTicksFrozen(0);
        }
    }

    private static boolean immune(final LivingEntity entity) {
        // Non-citizens and client-side entities are never immune.
        if (!(entity instanceof AbstractEntityCitizen citizen)
            || !(entity.level() instanceof ServerLevel level)) {
            return false;
        }
        final int colonyId = citizen.getCitizenColonyHandler().getColonyId();
        // Colony ids at or below zero are treated as no colony.
        return colonyId > 0
            && ColonyDiplomacy.get(level).ledger(colonyId).active(AllianceBuff.COLD_IMMUNITY);
    }

    private ColdImmunityBuff() {}
}
