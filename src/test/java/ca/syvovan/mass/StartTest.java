/*
 * Boots the mod through the shared test host and checks that its content is registered: blocks,
 * items, block entities, a data component, two configs, the functional tab, the board payloads and
 * the diplomacy status command. It then checks that each data-pack file in four definition folders
 * resolves. Both tests call Host.get() first, so registration has run before any registry is read.
 * The second test turns each file's path into an id and asks that folder's lookup for it.
 */
package ca.syvovan.mass;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ca.syvovan.mass.board.QuestDefinitions;
import ca.syvovan.mass.diplomacy.FactionDefinitions;
import ca.syvovan.mass.diplomacy.embassy.WorkOrderDefinitions;
import ca.syvovan.mass.diplomacy.trade.TradeContractDefinitions;
import ca.syvovan.mass.example.Host;

import java.util.Map;
import java.util.function.Function;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ClassPathResourceManager;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.Test;

/** Job 1: the mod starts through the host and registers its content, and its data packs load. */
class StartTest {
    /**
     * Builds an id in the mod's namespace; every registry check and definition lookup below keys
     * on these.
     */
    private static ResourceLocation mass(String path) {
        return ResourceLocation.fromNamespaceAndPath(Mass.MOD_ID, path);
    }

    @Test
    void registersContentThroughTheHost() {
        Host host = Host.get();
        // Each of these names must exist three times under the same id: as a block, as its item
        // and as a block entity type.
        for (String block : new String[] {"colony_network_interface", "bulletin_board", "colony_terminal", "me_architects_cutter"}) {
            assertTrue(BuiltInRegistries.BLOCK.containsKey(mass(block)), block);
            assertTrue(BuiltInRegistries.ITEM.containsKey(mass(block)), block);
            assertTrue(BuiltInRegistries.BLOCK_ENTITY_TYPE.containsKey(mass(block)), block);
        }
        // These are registered as items only; whether they are AE2 parts is checked in
        // WithoutAe2Test.
        for (String item : new String[] {"colony_network_monitor", "supercharged_import_bus", "supercharged_export_bus", "warp_import_bus", "warp_export_bus"}) {
            assertTrue(BuiltInRegistries.ITEM.containsKey(mass(item)), item);
        }
        assertTrue(BuiltInRegistries.DATA_COMPONENT_TYPE.containsKey(mass("linked_bridge")));
        assertEquals(2, host.container.getConfigs().size());
        // Nine entries with AE2 present; WithoutAe2Test expects seven when the AE2 devices are
        // left out.
        assertEquals(9, host.functionalTab.getEntries().size());
        // containsAll only demands the board's two payloads; other registered payloads don't
        // affect the result.
        assertTrue(PacketDistributor.registered().containsAll(java.util.List.of(mass("board_request"), mass("board_snapshot"))));
        // Walks the command tree from mass to diplomacy to status; only the leaf is asserted to be
        // non-null.
        assertNotNull(host.commands.getDispatcher().getRoot().getChild("mass").getChild("diplomacy").getChild("status"));
    }

    @Test
    void everyDataFileLoads() {
        Host.get();
        Map<String, Function<ResourceLocation, Object>> folders = Map.of(
                QuestDefinitions.FOLDER, QuestDefinitions::get,
                FactionDefinitions.FOLDER, FactionDefinitions::get,
                WorkOrderDefinitions.FOLDER, WorkOrderDefinitions::get,
                TradeContractDefinitions.FOLDER, TradeContractDefinitions::get);
        folders.forEach((folder, lookup) -> {
            // Lists the folder's files on the classpath and keeps only the mod's namespace, so
            // other namespaces' files in a folder of the same name are skipped.
            var files = new ClassPathResourceManager().listResources(folder, id -> id.getNamespace().equals(Mass.MOD_ID));
            // At least five files per folder, so an empty or misnamed folder fails instead of
            // passing with nothing checked.
            assertTrue(files.size() >= 5, folder);
            // Strips the folder, its slash and ".json": if the folder were "quests", the path
            // "quests/bread.json" would become the id mass:bread, which the lookup must return
            // non-null.
            files.keySet().forEach(file -> assertNotNull(lookup.apply(mass(file.getPath()
                    .substring(folder.length() + 1, file.getPath().length() - ".json".length()))), file.toString()));
        });
    }
}
