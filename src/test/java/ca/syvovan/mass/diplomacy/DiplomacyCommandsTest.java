/*
 * Runs /mass diplomacy commands from three kinds of source and checks return values, sent
 * translation keys and the ledger. owner is the colony owner at permission level 0, and console
 * has no entity and level 4. Other players are made inside the tests. refused expects a
 * CommandSyntaxException whose message must equal the key's translated text when a key is given; a
 * null key accepts any failure.
 */
package ca.syvovan.mass.diplomacy;

import static ca.syvovan.mass.board.Town.key;
import static ca.syvovan.mass.board.Town.keys;
import static ca.syvovan.mass.diplomacy.DiplomacyTickerTest.FOREST;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ca.syvovan.mass.DiplomacyConfig;
import ca.syvovan.mass.board.Town;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Job 7: {@code /mass diplomacy ...} typed by players and the console, with its permission checks. */
class DiplomacyCommandsTest {
    private final Town town = new Town("snowy_plains");
    private final DiplomacyLedger ledger = town.ledger();
    private final int id = town.colony.getID();
    /**
     * Level 0 is enough for status and register but not for set and add.
     */
    private final CommandSourceStack owner = new CommandSourceStack(town.level, town.owner, 0);
    /**
     * With no entity the console can't be placed in a colony, so it must pass a colony id.
     */
    private final CommandSourceStack console = new CommandSourceStack(town.level, null, 4);

    @AfterEach
    void close() {
        town.close();
    }

    /**
     * Returns the command's result value, which the tests read as a count or as the new score.
     */
    private int run(CommandSourceStack source, String line) throws Exception {
        return town.host.command(source, line);
    }

    private void refused(String key, CommandSourceStack source, String line) {
        CommandSyntaxException error = assertThrows(CommandSyntaxException.class, () -> run(source, line));
        if (key != null) assertEquals(Component.translatable(key).getString(), error.getMessage());
    }

    @Test
    void statusAndFactionsReportTheLedger() throws Exception {
        ledger.set(FOREST, 300);
        // A leading slash is accepted as well.
        assertEquals(1, run(owner, "/mass diplomacy status"));
        List<String> lines = keys(town.owner);
        assertEquals("mass.diplomacy.cmd.status.header", lines.get(0));
        assertEquals(8, lines.stream().filter("mass.diplomacy.cmd.status.tier"::equals).count());

        assertEquals(1, run(console, "mass diplomacy status " + id));
        // With neither an id nor an entity position there is no colony to pick, so the console is
        // refused.
        refused(null, console, "mass diplomacy status");
        refused("mass.diplomacy.cmd.no_colony", console, "mass diplomacy status 9999");
        ServerPlayer outsider = town.player("Outsider");
        // Standing 5000 blocks out, the player is in no colony, so the position lookup fails.
        outsider.setPos(5000, 64, 0);
        refused("mass.diplomacy.cmd.no_colony", new CommandSourceStack(town.level, outsider, 0), "mass diplomacy status");

        town.set(DiplomacyConfig.DISABLED_FACTIONS, List.of(FOREST.toString()));
        // Disabling the forest faction still leaves the factions command returning 8, the same
        // number as the tier lines in status.
        assertEquals(8, run(console, "mass diplomacy factions"));
        assertEquals("mass.diplomacy.cmd.factions.count", key(console.getMessages().get(console.getMessages().size() - 1)));
        town.set(DiplomacyConfig.ENABLED, false);
        // With diplomacy as a whole off, even the listing is refused.
        refused("mass.diplomacy.cmd.disabled", owner, "mass diplomacy factions");
    }

    @Test
    void registerIsForTheOwnerOnceQualifiedOrForOperators() throws Exception {
        // A level 1 town hall doesn't qualify, so the owner gets a zero result and a not_qualified
        // message rather than an error.
        Town.townHall(town.colony, 1);
        assertEquals(0, run(owner, "mass diplomacy register"));
        assertEquals("mass.diplomacy.cmd.not_qualified", key(owner.getMessages().get(0)));
        assertFalse(ledger.registered());

        ServerPlayer stranger = town.player("Stranger");
        // A player who doesn't own the colony is refused both with an explicit id and by position.
        refused("mass.diplomacy.cmd.not_owner", new CommandSourceStack(town.level, stranger, 0), "mass diplomacy register " + id);
        refused("mass.diplomacy.cmd.not_owner", new CommandSourceStack(town.level, stranger, 0), "mass diplomacy unregister");

        // The console at level 4 registers the colony even though it doesn't qualify, and the
        // owner is told.
        assertEquals(1, run(console, "mass diplomacy register " + id));
        assertTrue(ledger.registered());
        assertTrue(keys(town.owner).contains("mass.diplomacy.registered"));
        // A second register returns 0 because the colony is already registered.
        assertEquals(0, run(console, "mass diplomacy register " + id));

        assertEquals(1, run(owner, "mass diplomacy unregister"));
        assertFalse(ledger.registered());
        town.set(DiplomacyConfig.PLAYER_FACTIONS, false);
        // With player factions off, the command is refused even for the console.
        refused("mass.diplomacy.cmd.disabled", console, "mass diplomacy register " + id);
    }

    @Test
    void setAndAddNeedOperatorsAndClampTheScore() throws Exception {
        // At permission 0 the owner can't set scores, and the score stays at 0.
        refused(null, owner, "mass diplomacy set " + id + " mass:forest 300");
        assertEquals(0, ledger.notoriety(FOREST));

        assertEquals(300, run(console, "mass diplomacy set " + id + " mass:forest 300"));
        assertEquals(250, run(console, "mass diplomacy add " + id + " mass:forest -50"));
        // 250 - 500 is -250, which is clamped to 0.
        assertEquals(0, run(console, "mass diplomacy add " + id + " mass:forest -500"));
        assertEquals(0, ledger.notoriety(FOREST));
        town.set(DiplomacyConfig.NOTORIETY_CAP, 1000);
        // With the cap at 1000, setting 5000 lands on 1000.
        assertEquals(1000, run(console, "mass diplomacy set " + id + " mass:forest 5000"));

        refused(null, console, "mass diplomacy set " + id + " mass:forest");
        // A missing amount, a negative set and colony 0 all fail, without a specific message being
        // checked.
        refused(null, console, "mass diplomacy set " + id + " mass:forest -5");
        refused(null, console, "mass diplomacy add 0 mass:forest 5");
        refused("mass.diplomacy.cmd.no_colony", console, "mass diplomacy add 9999 mass:forest 5");
    }
}
