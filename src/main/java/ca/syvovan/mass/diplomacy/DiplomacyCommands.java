/*
 * Registers the `/mass diplomacy` subcommands under a `mass` root and holds their executors. Each
 * executor first turns its input into a MineColonies colony, either from the player's position or
 * from an id argument, then fetches that colony's ledger from the per-level `ColonyDiplomacy`
 * store. Every executor checks the master config switch before it reads or changes anything.
 * `status` and `factions` only print; `register`/`unregister` enforce ownership and qualification;
 * `set`/`add` write notoriety directly. Chat output is built from translatable keys, styled
 * faction names and yes/no markers from the formatting helpers.
 */
package ca.syvovan.mass.diplomacy;

import ca.syvovan.mass.DiplomacyConfig;
import ca.syvovan.mass.diplomacy.alliance.AllianceBuff;

import com.minecolonies.api.colony.IColony;
import com.minecolonies.api.colony.IColonyManager;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.ResourceLocationArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentUtils;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

/**
 * The {@code /mass diplomacy} command tree. The player-facing surface is {@code status},
 * {@code factions}, and {@code register}/{@code unregister}; the operator surface ({@code set} /
 * {@code add}) requires permission level 2. Every message is translatable.
 */
public final class DiplomacyCommands {
    /**
     * Thrown by both colony resolvers when the lookup returns null, so an unknown id and standing
     * outside any colony give the same error.
     */
    private static final SimpleCommandExceptionType NO_COLONY =
        new SimpleCommandExceptionType(Component.translatable("mass.diplomacy.cmd.no_colony"));
    /**
     * Shared by the master switch check and by the player-factions switch in `register`, so both
     * failures look identical to the player.
     */
    private static final SimpleCommandExceptionType DISABLED =
        new SimpleCommandExceptionType(Component.translatable("mass.diplomacy.cmd.disabled"));
    private static final SimpleCommandExceptionType NOT_OWNER =
        new SimpleCommandExceptionType(Component.translatable("mass.diplomacy.cmd.not_owner"));

    /**
     * Colony arguments must be at least 1. `set` takes a non-negative amount, while `add` accepts
     * any sign so it can subtract. Faction ids are only suggested from the known list, so any id
     * can still reach the ledger. `set` and `add` are hidden from sources below permission level
     * 2.
     */
    public static void register(RegisterCommandsEvent event) {
        LiteralArgumentBuilder<CommandSourceStack> diplomacy = Commands.literal("diplomacy")
            .then(Commands.literal("status")
                .executes(ctx -> status(ctx, colonyHere(ctx)))
                .then(Commands.argument("colony", IntegerArgumentType.integer(1))
                    .executes(ctx -> status(ctx, colonyById(ctx)))))
            .then(Commands.literal("factions")
                .executes(DiplomacyCommands::factions))
            .then(Commands.literal("register")
                .executes(ctx -> register(ctx, colonyHere(ctx), true))
                .then(Commands.argument("colony", IntegerArgumentType.integer(1))
                    .executes(ctx -> register(ctx, colonyById(ctx), true))))
            .then(Commands.literal("unregister")
                .executes(ctx -> register(ctx, colonyHere(ctx), false))
                .then(Commands.argument("colony", IntegerArgumentType.integer(1))
                    .executes(ctx -> register(ctx, colonyById(ctx), false))))
            .then(Commands.literal("set").requires(s -> s.hasPermission(2))
                .then(Commands.argument("colony", IntegerArgumentType.integer(1))
                    .then(Commands.argument("faction", ResourceLocationArgument.id())
                        .suggests((ctx, b) -> SharedSuggestionProvider
                            .suggestResource(FactionDefinitions.ids(), b))
                        .then(Commands.argument("amount", IntegerArgumentType.integer(0))
                            .executes(ctx -> adjust(ctx, false))))))
            .then(Commands.literal("add").requires(s -> s.hasPermission(2))
                .then(Commands.argument("colony", IntegerArgumentType.integer(1))
                    .then(Commands.argument("faction", ResourceLocationArgument.id())
                        .suggests((ctx, b) -> SharedSuggestionProvider
                            .suggestResource(FactionDefinitions.ids(), b))
                        .then(Commands.argument("amount", IntegerArgumentType.integer())
                            .executes(ctx -> adjust(ctx, true))))));

        // The whole subtree is attached as a child of `mass`, so every path starts with `/mass
        // diplomacy`.
        event.getDispatcher().register(Commands.literal("mass").then(diplomacy));
    }

    // --- Colony resolution -----------------------------------------------------------------

    /** The colony whose area contains the player. */
    private static IColony colonyHere(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        // This throws for sources with no player, such as the console, so the argument-less forms
        // only work in game.
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        IColony colony = IColonyManager.getInstance().getColonyByPosFromWorld(player.serverLevel(), player.blockPosition());
        if (colony == null) {
            throw NO_COLONY.create();
        }
        return colony;
    }

    private static IColony colonyById(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        int id = IntegerArgumentType.getInteger(ctx, "colony");
        // The id is looked up only in the level the command runs in, so a colony in another
        // dimension gives NO_COLONY.
        IColony colony = IColonyManager.getInstance().getColonyByWorld(id, ctx.getSource().getLevel());
        if (colony == null) {
            throw NO_COLONY.create();
        }
        return colony;
    }

    private static DiplomacyLedger ledger(IColony colony) {
        // The store is per level, so the ledger is keyed by colony id inside the colony's own
        // world.
        return ColonyDiplomacy.get((ServerLevel) colony.getWorld()).ledger(colony.getID());
    }

    private static void requireEnabled() throws CommandSyntaxException {
        // Called first in every executor, so a disabled system never prints partial output or
        // changes a ledger.
        if (!DiplomacyConfig.ENABLED.get()) {
            throw DISABLED.create();
        }
    }

    // --- Read-only -------------------------------------------------------------------------

    private static int status(CommandContext<CommandSourceStack> ctx, IColony colony) throws CommandSyntaxException {
        requireEnabled();
        DiplomacyLedger ledger = ledger(colony);
        CommandSourceStack source = ctx.getSource();

        source.sendSuccess(() -> Component.translatable("mass.diplomacy.cmd.status.header",
            colony.getName(), colony.getID()).withStyle(ChatFormatting.GOLD), false);

        // Shows the colony's hall level beside the configured gate, together with the gatehouse
        // flag and the combined qualification result.
        source.sendSuccess(() -> Component.translatable("mass.diplomacy.cmd.status.gate",
            ledger.townHallLevel(), DiplomacyConfig.TOWN_HALL_LEVEL_GATE.get(),
            yesNo(ledger.gatehouseBuilt()), yesNo(ledger.qualifies())), false);
        source.sendSuccess(() -> Component.translatable("mass.diplomacy.cmd.status.registered",
            yesNo(ledger.registered())), false);
        source.sendSuccess(() -> Component.translatable("mass.diplomacy.cmd.status.home",
            factionName(ledger.home())), false);

        Map<ResourceLocation, Faction> factions = FactionDefinitions.enabled();
        // When no faction is enabled, this notice is printed and the loop below runs zero times.
        if (factions.isEmpty()) {
            source.sendSuccess(() -> Component.translatable("mass.diplomacy.cmd.status.no_factions"), false);
        }
        for (Map.Entry<ResourceLocation, Faction> entry : factions.entrySet()) {
            // Copied into a local because the lambda below needs an effectively final value.
            int value = ledger.notoriety(entry.getKey());
            source.sendSuccess(() -> Component.translatable("mass.diplomacy.cmd.status.tier",
                Component.translatable(entry.getValue().name()).withStyle(entry.getValue().formatting()),
                value, Component.translatable(ledger.tier(entry.getKey()).key)), false);
        }

        List<Component> buffs = new ArrayList<>();
        for (AllianceBuff buff : ledger.activeBuffs()) {
            // Each active buff is described with the strength currently set in config, not a
            // stored value.
            buffs.add(buff.describe(DiplomacyConfig.BUFFS.get(buff).strength().get()));
        }
        source.sendSuccess(() -> Component.translatable("mass.diplomacy.cmd.status.buffs",
            buffs.isEmpty() ? Component.translatable("mass.diplomacy.cmd.status.nobuffs")
                : ComponentUtils.formatList(buffs, Component.literal(", "))), false);

        source.sendSuccess(() -> Component.translatable("mass.diplomacy.cmd.status.trade",
            ledger.trade().contracts().size()), false);
        // Returns 1 as the success count, whatever the ledger holds.
        return 1;
    }

    private static int factions(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        requireEnabled();
        CommandSourceStack source = ctx.getSource();
        int count = 0;
        for (ResourceLocation id : FactionDefinitions.ids()) {
            Faction faction = FactionDefinitions.get(id);
            // Ids without a definition are skipped and not counted.
            if (faction == null) {
                continue;
            }
            boolean enabled = FactionDefinitions.enabled(id);
            // Example: a faction with priority 3 and biomes a and b prints its id, then its styled
            // name, then " p3 a, b", with a grey tag added when it is disabled.
            source.sendSuccess(() -> Component.literal(id.toString() + " ")
                .append(Component.translatable(faction.name()).withStyle(faction.formatting()))
                .append(Component.literal(" p" + faction.priority() + " " + String.join(", ", faction.biomes())))
                .append(enabled ? Component.empty()
                    : Component.translatable("mass.diplomacy.cmd.factions.disabled").withStyle(ChatFormatting.GRAY)), false);
            count++;
        }
        // `count` changes inside the loop, so a final copy is taken for the lambda.
        int total = count;
        source.sendSuccess(() -> Component.translatable("mass.diplomacy.cmd.factions.count", total), false);
        // The command result is the number of faction lines printed, which is 0 when none are
        // defined.
        return count;
    }

    // --- Player registration ---------------------------------------------------------------

    private static int register(CommandContext<CommandSourceStack> ctx, IColony colony, boolean on)
        throws CommandSyntaxException {
        requireEnabled();
        CommandSourceStack source = ctx.getSource();

        // A non-op may only (un)register a colony they own.
        if (!source.hasPermission(2)) {
            // Operators skip this block entirely, so the console can run the id forms. A non-op
            // source without a player fails here.
            ServerPlayer player = source.getPlayerOrException();
            if (!player.getUUID().equals(colony.getPermissions().getOwner())) {
                throw NOT_OWNER.create();
            }
        }

        DiplomacyLedger ledger = ledger(colony);
        if (on) {
            // This switch blocks only registering; unregistering stays possible when player
            // factions are turned off.
            if (!DiplomacyConfig.PLAYER_FACTIONS.get()) {
                throw DISABLED.create();
            }
            if (ledger.registered()) {
                source.sendSuccess(() -> Component.translatable("mass.diplomacy.cmd.already_registered"), false);
                // Returns 0 so callers can tell that nothing changed.
                return 0;
            }
            // Refresh so qualification is checked against the current hall level.
            ledger.refresh(source.getLevel(), colony);
            // Operators can register a colony that fails the hall or gatehouse requirement.
            if (!ledger.qualifies() && !source.hasPermission(2)) {
                source.sendFailure(Component.translatable("mass.diplomacy.cmd.not_qualified",
                    DiplomacyConfig.TOWN_HALL_LEVEL_GATE.get(),
                    yesNo(DiplomacyConfig.REQUIRE_GATEHOUSE.get())));
                return 0;
            }
            // This branch sends no message of its own; all further work is handed to
            // `DiplomacyTicker.register`.
            DiplomacyTicker.register(colony, ledger);
        } else {
            ledger.unregister();
            // Passing true sends this message to other operators too, unlike the read-only output.
            source.sendSuccess(() -> Component.translatable("mass.diplomacy.cmd.unregistered", colony.getName()), true);
        }
        return 1;
    }

    // --- Operator overrides ----------------------------------------------------------------

    private static int adjust(CommandContext<CommandSourceStack> ctx, boolean additive) throws CommandSyntaxException {
        requireEnabled();
        // Operator overrides always name the colony by id and never use the player's position.
        IColony colony = colonyById(ctx);
        ResourceLocation faction = ResourceLocationArgument.getId(ctx, "faction");
        int amount = IntegerArgumentType.getInteger(ctx, "amount");
        DiplomacyLedger ledger = ledger(colony);

        if (additive) {
            // Example: current notoriety 10 with `add -4` calls `set` with 6.
            ledger.set(faction, ledger.notoriety(faction) + amount);
        } else {
            ledger.set(faction, amount);
        }
        // The value is read back from the ledger instead of reusing the computed one, so the
        // message and the result show what the ledger actually stores.
        int now = ledger.notoriety(faction);
        ctx.getSource().sendSuccess(() -> Component.translatable("mass.diplomacy.cmd.adjusted",
            colony.getName(), factionName(faction), now), true);
        // The command result is the new notoriety, not a success count.
        return now;
    }

    // --- Formatting ------------------------------------------------------------------------

    private static Component factionName(ResourceLocation id) {
        // A colony with no home faction shows a grey "none".
        if (id == null) {
            return Component.translatable("mass.diplomacy.none").withStyle(ChatFormatting.GRAY);
        }
        Faction faction = FactionDefinitions.get(id);
        // An id with no definition shows as its raw text in grey instead of failing.
        return faction == null
            ? Component.literal(id.toString()).withStyle(ChatFormatting.GRAY)
            : Component.translatable(faction.name()).withStyle(faction.formatting());
    }

    private static Component yesNo(boolean value) {
        return Component.translatable(value ? "mass.diplomacy.yes" : "mass.diplomacy.no")
            .withStyle(value ? ChatFormatting.GREEN : ChatFormatting.RED);
    }

    /**
     * Private constructor: the class holds only static members and is never instantiated.
     */
    private DiplomacyCommands() {
    }
}
