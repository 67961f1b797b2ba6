/*
 * Checks that a host without AE2 still loads the mod's other content. The AE2-only colony terminal
 * block is missing, the colony network interface is present, and the bus items are registered but
 * are not AE2 part items.
 */
package ca.syvovan.mass;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import appeng.items.parts.PartItem;

import ca.syvovan.mass.example.Host;
import ca.syvovan.mass.terminal.ae2.Ae2Devices;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

import org.junit.jupiter.api.Test;

/** Run in a JVM of its own whose host leaves AE2 out (see mod/pom.xml): the rest of the mod still loads. */
class WithoutAe2Test {
    @Test
    void loadsWithoutTheAe2DevicesAndTheBusesArePlainItems() {
        Host host = Host.get();
        // The check here confirms that the JVM really runs without AE2, so the assertions that
        // follow test the intended case.
        assertFalse(Ae2Devices.present());
        assertFalse(BuiltInRegistries.BLOCK.containsKey(ResourceLocation.fromNamespaceAndPath(Mass.MOD_ID, "colony_terminal")));
        assertTrue(BuiltInRegistries.BLOCK.containsKey(ResourceLocation.fromNamespaceAndPath(Mass.MOD_ID, "colony_network_interface")));
        assertFalse(Registration.WARP_IMPORT_BUS.get() instanceof PartItem);
        assertFalse(Registration.SUPERCHARGED_EXPORT_BUS.get() instanceof PartItem);
        // Two fewer tab entries than the nine StartTest expects when AE2 is present.
        assertEquals(7, host.functionalTab.getEntries().size());
    }
}
