package ca.syvovan.mass.diplomacy.alliance;

import ca.syvovan.mass.DiplomacyConfig;
import ca.syvovan.mass.Mass;
import ca.syvovan.mass.diplomacy.DiplomacyLedger;
import ca.syvovan.mass.diplomacy.FactionDefinitions;
import ca.syvovan.mass.diplomacy.embassy.EmbassyBook;

import com.minecolonies.api.colony.ICitizenData;
import com.minecolonies.api.colony.IColony;
import com.minecolonies.api.research.IResearchEffectManager;

import java.util.EnumSet;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;

/// Keeps a colony's alliance tiers announced and its earned buffs applied.
public final class AllianceManager {
    /// Each pass writes the state that should now hold: the earned buffs are recorded on the
    /// ledger, research effects are set to match, and the special buffs are refreshed.
    public static void tick(final ServerLevel level, final IColony colony, final DiplomacyLedger ledger,
                            final long now) {
        // With alliances off, no tiers are announced and no buffs are wanted. The steps below then
        // strip any buffs still applied.
        final boolean on = DiplomacyConfig.ENABLED.get() && DiplomacyConfig.ALLIANCE_ENABLED.get();

        if (on) announceTiers(colony, ledger);

        final EnumSet<AllianceBuff> wanted = on && DiplomacyConfig.BUFFS_ENABLED.get()
                ? earned(ledger) : EnumSet.noneOf(AllianceBuff.class);

        // The comparison must come before the ledger's set is cleared and refilled in place.
        final boolean changed = !wanted.equals(ledger.activeBuffs());
        ledger.activeBuffs().clear();
        ledger.activeBuffs().addAll(wanted);

        // This also runs with nothing wanted, so effects touched earlier are put back to their
        // baseline.
        applyResearchBuffs(colony, ledger, wanted);
        if (changed) Mass.LOGGER.debug("Colony {} alliance buffs now {}", colony.getID(), wanted);

        // Called every pass, so turning it off also stops the smelting hook.
        SmeltingSpeedBuff.refresh(level, colony, wanted.contains(AllianceBuff.SMELTING_SPEED));

        // Automatic reinforcements only while the buff is held and auto mode is on.
        if (wanted.contains(AllianceBuff.REINFORCEMENTS)
                && DiplomacyConfig.REINFORCE_AUTO.get())
            Reinforcements.onPass(colony, ledger);
    }

    /// Records tier changes per enabled faction, logs them and, if configured, tells the
    /// colony's players.
    private static void announceTiers(IColony colony, DiplomacyLedger ledger) {
        for (ResourceLocation faction : FactionDefinitions.enabled().keySet()) {
            AllianceTier tier = ledger.tier(faction);
            AllianceTier before = ledger.recordedTier(faction);
            // The tier is recorded before anyone is told, so each change is announced once.
            if (tier == before) continue;
            ledger.recordTier(faction, tier);
            Mass.LOGGER.info("Colony {} standing with {} is now {}", colony.getID(), faction, tier);

            if (!DiplomacyConfig.ANNOUNCE_TIERS.get()) continue;
            // The direction comes from ordinal order, so it depends on the order the enum declares
            // tiers in.
            Component message = Component.translatable(
                    tier.ordinal() > before.ordinal() ? "mass.alliance.tier.up" : "mass.alliance.tier.down",
                    EmbassyBook.factionName(faction),
                    Component.translatable(tier.key)
            ).withStyle(ChatFormatting.GOLD);
            for (Player player : colony.getMessagePlayerEntities()) player.sendSystemMessage(message);
        }
    }

    /// The buffs the colony's standing with enabled factions earns. A buff is earned when one of
    /// its named factions (or any enabled faction, if none are named) is at or above its tier.
    /// Disabled buffs are never earned.
    public static EnumSet<AllianceBuff> earned(DiplomacyLedger ledger) {
        var out = EnumSet.noneOf(AllianceBuff.class);
        var factions = FactionDefinitions.enabled();

        for (AllianceBuff buff : AllianceBuff.values()) {
            var spec = DiplomacyConfig.BUFFS.get(buff);
            // A buff missing from the config map counts the same as a disabled one.
            if (spec == null || !spec.enabled()) continue;
            int needed = spec.tier().get();
            var named = spec.factions().get();

            boolean granted = false;
            if (named.isEmpty()) {
                for (var faction : factions.keySet()) {
                    // The tier is compared by ordinal against the configured minimum.
                    if (ledger.tier(faction).ordinal() >= needed) { granted = true; break; }
                }
            } else {
                for (String name : named) {
                    // Names that fail to parse, and factions that are not enabled, are skipped
                    // rather than failing the buff.
                    var faction = ResourceLocation.tryParse(name);
                    if (faction != null && factions.containsKey(faction)
                            && ledger.tier(faction).ordinal() >= needed) { granted = true; break; }
                }
            }
            if (granted) out.add(buff);
        }
        return out;
    }

    /// Sets each research-backed buff's effect to the research baseline plus the buff's strength
    /// while wanted, and back to the baseline once it lapses. Citizens are refreshed when a
    /// citizen-level effect changed.
    private static void applyResearchBuffs(IColony colony, DiplomacyLedger ledger, EnumSet<AllianceBuff> wanted) {
        final IResearchEffectManager effects = colony.getResearchManager().getResearchEffects();

        /// Read lazily, only when some buff needs it.
        Map<ResourceLocation, Double> baseline = null;
        boolean citizensDirty = false;

        for (AllianceBuff buff : AllianceBuff.values()) {
            if (buff.effect == null) continue;
            final boolean want = wanted.contains(buff);
            final boolean touched = ledger.touchedEffects().contains(buff.effect);
            if (!want && !touched) continue;

            // The baseline is built once at most per call, and only if some buff is wanted or was
            // touched.
            if (baseline == null) baseline = ResearchBaseline.of(colony);
            final double current = effects.getEffectStrength(buff.effect);
            /// Once we have touched an effect, the research baseline is used; before that, the
            /// current value is.
            final double base = touched
                    ? baseline.getOrDefault(buff.effect, 0.0)
                    : current;
            // When want is true, the buff came from earned, which only yields buffs whose config
            // spec exists. So this lookup has a spec.
            final double desired = want ? base + DiplomacyConfig.BUFFS.get(buff).strength().get() : base;
            // The effect is applied only when the value moves, so an unchanged buff writes nothing
            // and does not refresh citizens.
            if (current != desired) {
                effects.applyEffect(new AllianceEffect(buff.effect, desired));
                if (buff.kind == AllianceBuff.Kind.RESEARCH_CITIZEN) citizensDirty = true;
                Mass.LOGGER.debug("Colony {} effect {} {} -> {}",
                        colony.getID(), buff.effect, current, desired);
            }
            // Stays marked while wanted. When a buff lapses and its effect is reset to baseline,
            // the mark is updated with false.
            ledger.markTouched(buff.effect, want);
        }

        if (citizensDirty)
            for (ICitizenData citizen : colony.getCitizenManager().getCitizens())
                try {
                    // Each citizen is refreshed on its own, so one failure does not stop the rest.
                    citizen.applyResearchEffects();
                } catch (Exception e) {
                    Mass.LOGGER.debug("Could not refresh research effects on citizen {}",
                            citizen.getId(), e);
                }
    }

    private AllianceManager() {}
}
