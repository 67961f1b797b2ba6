package ca.syvovan.mass.colony;

import ca.syvovan.mass.craft.DomumSupport;
import ca.syvovan.mass.monitor.BuildRequirement;

import com.minecolonies.api.colony.ICitizenData;
import com.minecolonies.api.colony.IColony;
import com.minecolonies.api.colony.buildings.IBuilding;
import com.minecolonies.api.crafting.ItemStorage;
import com.minecolonies.api.util.InventoryUtils;
import com.minecolonies.api.util.ItemStackUtils;
import com.minecolonies.core.colony.buildings.AbstractBuildingStructureBuilder;
import com.minecolonies.core.colony.buildings.modules.BuildingModules;
import com.minecolonies.core.colony.buildings.modules.BuildingResourcesModule;
import com.minecolonies.core.colony.buildings.utils.BuildingBuilderResource;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.IItemHandler;

/**
 * Scans a colony's buildings that have a {@link BuildingResourcesModule} for the items
 * they still need, either as raw {@link Need}s or as {@link BuildRequirement} rows.
 */
public final class BuildRequirementScanner {

    /**
     * One missing stack plus the building that needs it and how many are still missing.
     */
    public record Need(IBuilding hut, BlockPos buildingPos, ItemStack stack, int missing) {
    }

    /**
     * The missing items as single-count {@link ItemStack}s, one entry per needed resource
     * that is still short after what the building holds and what is in delivery.
     */
    public static List<Need> needs(IColony colony) {
        // A colony without a building manager has no needs.
        if (colony.getCommonBuildingManager() == null) {
            return List.of();
        }
        List<Need> needs = new ArrayList<>();
        for (Object object : colony.getCommonBuildingManager().getBuildings().values()) {
            if (!(object instanceof IBuilding building)
                    || !building.hasModule(BuildingModules.BUILDING_RESOURCES)) {
                continue;
            }
            BuildingResourcesModule module = building.getModule(BuildingModules.BUILDING_RESOURCES);
            if (module == null) {
                continue;
            }
            for (BuildingBuilderResource resource : module.getNeededResources().values()) {
                ItemStack stack = resource.getItemStack();
                if (stack == null || stack.isEmpty()) {
                    continue;
                }
                // Held and in-delivery counts both reduce the shortfall, clamped at zero: needing
                // 64 with 20 held and 50 in delivery gives 0, not -6.
                int missing = Math.max(0, resource.getAmount()
                        - available(building, resource) - resource.getAmountInDelivery());
                if (missing > 0) {
                    // The stack is kept at count 1 as an item identity; the quantity lives in
                    // missing.
                    needs.add(new Need(building, building.getPosition(), stack.copyWithCount(1), missing));
                }
            }
        }
        return needs;
    }

    /**
     * The needed resources as display rows, most-missing first, capped at 256 rows.
     * {@code inWarehouse} gives the held count per item identity.
     */
    public static List<BuildRequirement> scan(IColony colony, Map<ItemStorage, Integer> inWarehouse) {
        if (colony.getCommonBuildingManager() == null) {
            return List.of();
        }
        List<BuildRequirement> rows = new ArrayList<>();
        for (Object object : colony.getCommonBuildingManager().getBuildings().values()) {
            if (!(object instanceof IBuilding building)
                    || !building.hasModule(BuildingModules.BUILDING_RESOURCES)) {
                continue;
            }
            BuildingResourcesModule module = building.getModule(BuildingModules.BUILDING_RESOURCES);
            if (module == null || module.getNeededResources().isEmpty()) {
                continue;
            }
            // Location, builder name and order line are worked out once per building and shared by
            // all its rows.
            Component where = describe(building);
            // The assigned citizen's name and the builder's current order line.
            String builderName = assignedName(building);
            // Only structure builders have an order line; every other building gets an empty task.
            Component task = building instanceof AbstractBuildingStructureBuilder structureBuilder
                    ? TaskScanner.orderLine(structureBuilder) : Component.empty();
            for (BuildingBuilderResource resource : module.getNeededResources().values()) {
                ItemStack stack = resource.getItemStack();
                if (stack == null || stack.isEmpty()) {
                    continue;
                }
                rows.add(new BuildRequirement(
                        DomumSupport.displayIcon(stack.copyWithCount(1)),
                        DomumSupport.label(stack),
                        where,
                        building.getPosition(),
                        builderName,
                        task,
                        resource.getAmount(),
                        available(building, resource),
                        resource.getAmountInDelivery(),
                        inWarehouse.getOrDefault(new ItemStorage(stack), 0)));
            }
        }
        // The list sort is stable, so rows with equal shortfall keep their scan order. The 256 cap
        // counts rows across all buildings and comes after the sort, so the most missing are kept.
        rows.sort(Comparator.comparingInt(BuildRequirement::missing).reversed());
        return rows.size() > BuildRequirement.MAX_ROWS ? rows.subList(0, BuildRequirement.MAX_ROWS) : rows;
    }

    /**
     * Counts the matching items (ignoring stack size) carried by the citizens assigned to
     * this building plus those in its hut inventory. Falls back to the resource's own
     * available count if reading the inventories fails.
     */
    public static int available(IBuilding building, BuildingBuilderResource resource) {
        ItemStack wanted = resource.getItemStack();
        if (wanted == null || wanted.isEmpty()) {
            return 0;
        }
        // Matching ignores stack size, so stacks of any count are summed.
        Predicate<ItemStack> matches = stack -> ItemStackUtils.compareItemStacksIgnoreStackSize(stack, wanted, true, true);
        try {
            int count = 0;
            // Items carried by assigned citizens count as available along with those in the hut.
            for (ICitizenData citizen : building.getAllAssignedCitizen()) {
                if (citizen != null && citizen.getInventory() != null) {
                    count += InventoryUtils.getItemCountInItemHandler(citizen.getInventory(), matches);
                }
            }
            IItemHandler hut = BuildingAccess.inventory(building);
            if (hut != null) {
                count += InventoryUtils.getItemCountInItemHandler(hut, matches);
            }
            return count;
        } catch (Exception ignored) {
            return resource.getAvailable();
        }
    }

    /** Name of the first named citizen assigned to this building, or empty. */
    private static String assignedName(IBuilding building) {
        // A failure while listing citizens gives an empty name, the same as having no named
        // citizen.
        try {
            for (ICitizenData citizen : building.getAllAssignedCitizen()) {
                if (citizen != null && citizen.getName() != null) {
                    return citizen.getName();
                }
            }
        } catch (Exception ignored) {
            // fall through to no name
        }
        return "";
    }

    /** How to find this building — its custom name, else its title-cased schematic, else
     *  its position. */
    public static Component describe(IBuilding building) {
        String custom = building.getCustomName();
        if (custom != null && !custom.isEmpty()) {
            return Component.literal(custom);
        }
        String schematic = building.getSchematicName();
        if (schematic != null && !schematic.isEmpty()) {
            // Only the first character is upper-cased, so "builder" becomes "Builder"; the empty
            // check above makes substring(0, 1) valid.
            return Component.literal(schematic.substring(0, 1).toUpperCase(Locale.ROOT)
                    + schematic.substring(1));
        }
        return Component.literal(building.getPosition().toShortString());
    }

    private BuildRequirementScanner() {
    }
}
