/*
 * Declares every block, item, block entity type and data component the mod adds, in deferred
 * registers under the "mass" namespace; each object is built from its supplier only when its
 * registry is filled, not when this class loads. register(IEventBus) must run once while the mod
 * is being built. It first lets the AE2 devices add entries to the same block, item and block
 * entity registers, then attaches all four registers to the mod bus so everything is created in
 * one registration pass. addToCreativeTab lists the items in the functional blocks tab.
 */
package ca.syvovan.mass;

import ca.syvovan.mass.block.BridgeBlock;
import ca.syvovan.mass.block.BridgeBlockEntity;
import ca.syvovan.mass.block.BulletinBoardBlock;
import ca.syvovan.mass.block.BulletinBoardBlockEntity;
import ca.syvovan.mass.bus.BusTier;
import ca.syvovan.mass.bus.TieredBuses;
import ca.syvovan.mass.item.ColonyMonitorItem;
import ca.syvovan.mass.terminal.ae2.Ae2Devices;

import net.minecraft.core.GlobalPos;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Single source of truth for everything MASS registers.
 */
public final class Registration {
    /**
     * All four registers share the "mass" namespace, so an entry name such as "bulletin_board"
     * becomes the id mass:bulletin_board.
     */
    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks("mass");
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("mass");
    /**
     * Block entity types have no dedicated helper register, so this one is created generically
     * from the registry key.
     */
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "mass");
    /**
     * Holds LINKED_BRIDGE; it must also be attached in register, or the component type never
     * exists and item stacks cannot store the binding.
     */
    public static final DeferredRegister.DataComponents DATA_COMPONENTS =
            DeferredRegister.createDataComponents("mass");

    /** Position of the linked bridge. Persistent (saves to the ItemStack) and network-synchronized
     *  so the client can read the binding. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<GlobalPos>> LINKED_BRIDGE =
            DATA_COMPONENTS.registerComponentType("linked_bridge", builder -> builder
                    .persistent(GlobalPos.CODEC)
                    .networkSynchronized(GlobalPos.STREAM_CODEC));

    /**
     * The bridge block. Requires the correct tool for drops and gives off light level 7 while
     * active.
     */
    public static final DeferredBlock<BridgeBlock> BRIDGE_BLOCK = BLOCKS.register(
            "colony_network_interface",
            () -> new BridgeBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_LIGHT_GRAY)
                    .strength(3.0f, 6.0f)
                    .requiresCorrectToolForDrops()
                    .sound(SoundType.METAL)
                    .lightLevel(state -> state.getValue(BridgeBlock.ACTIVE) ? 7 : 0)
            ));

    /**
     * registerSimpleBlockItem reuses the block's own id, so this item is
     * mass:colony_network_interface and places BRIDGE_BLOCK.
     */
    public static final DeferredItem<BlockItem> BRIDGE_ITEM = ITEMS.registerSimpleBlockItem(BRIDGE_BLOCK);

    /**
     * The handheld monitor. Stack size 1.
     */
    public static final DeferredItem<Item> MONITOR_ITEM = ITEMS.register(
            "colony_network_monitor",
            () -> new ColonyMonitorItem(new Item.Properties().stacksTo(1))
    );

    /**
     * The bulletin board: a wooden, non-occluding block.
     */
    public static final DeferredBlock<BulletinBoardBlock> BOARD_BLOCK = BLOCKS.register(
            "bulletin_board",
            () -> new BulletinBoardBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.WOOD)
                    .strength(1.5f, 3.0f)
                    .sound(SoundType.WOOD)
                    .noOcclusion()
            ));

    /**
     * Same pattern as BRIDGE_ITEM: the item takes the id bulletin_board from BOARD_BLOCK.
     */
    public static final DeferredItem<BlockItem> BOARD_ITEM = ITEMS.registerSimpleBlockItem(BOARD_BLOCK);

    // Transport buses, built from one factory per direction.
    public static final DeferredItem<Item> SUPERCHARGED_IMPORT_BUS =
            ITEMS.register(BusTier.SUPERCHARGED.importBusId(), () -> TieredBuses.importBus(BusTier.SUPERCHARGED));
    /**
     * Ids come from the tier, so each pair of tier and direction yields a distinct item name
     * without repeating string literals here.
     */
    public static final DeferredItem<Item> SUPERCHARGED_EXPORT_BUS =
            ITEMS.register(BusTier.SUPERCHARGED.exportBusId(), () -> TieredBuses.exportBus(BusTier.SUPERCHARGED));
    public static final DeferredItem<Item> WARP_IMPORT_BUS =
            ITEMS.register(BusTier.WARP.importBusId(), () -> TieredBuses.importBus(BusTier.WARP));
    public static final DeferredItem<Item> WARP_EXPORT_BUS =
            ITEMS.register(BusTier.WARP.exportBusId(), () -> TieredBuses.exportBus(BusTier.WARP));

    /**
     * BRIDGE_BLOCK.get() runs inside the supplier, which is only called when the block entity type
     * registry fills; that registry fills after blocks, so the block exists by then. The type is
     * valid only on BRIDGE_BLOCK, and build(null) supplies no data fixer type.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<BridgeBlockEntity>> BRIDGE_BLOCK_ENTITY =
            BLOCK_ENTITIES.register("colony_network_interface", () -> BlockEntityType.Builder
                    .of(BridgeBlockEntity::new, BRIDGE_BLOCK.get())
                    .build(null));

    /**
     * Built the same way as BRIDGE_BLOCK_ENTITY, tied only to BOARD_BLOCK.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<BulletinBoardBlockEntity>> BOARD_BLOCK_ENTITY =
            BLOCK_ENTITIES.register("bulletin_board", () -> BlockEntityType.Builder
                    .of(BulletinBoardBlockEntity::new, BOARD_BLOCK.get())
                    .build(null));

    /**
     * Wires all registers onto the mod event bus. AE2 devices are added to these registers first,
     * only when Applied Energistics 2 is loaded.
     */
    public static void register(IEventBus modBus) {
        // The AE2 device code is reached only when AE2 is loaded, so its classes are not needed
        // otherwise.
        if (ModList.get().isLoaded("ae2")) {
            // Catching Throwable also covers linkage errors raised while AE2-facing classes load,
            // not just exceptions.
            try {
                Ae2Devices.register(BLOCKS, ITEMS, BLOCK_ENTITIES);
            } catch (Throwable t) {
                // AE2 devices are optional; a failure is logged and the rest of the mod still loads.
                Mass.LOGGER.error("Applied Energistics 2 is installed but its block API did not load; the" +
                        " Colony Terminal and ME Architect's Cutter will be absent", t);
            }
        }
        // These calls come after the AE2 step so that the devices' entries are already in the
        // registers when they are attached.
        BLOCKS.register(modBus);
        ITEMS.register(modBus);
        BLOCK_ENTITIES.register(modBus);
        DATA_COMPONENTS.register(modBus);
    }

    /**
     * Bridge, monitor, board and buses always; AE2 Colony Terminal + ME Architect's Cutter only
     * when the AE2 devices are present.
     */
    public static void addToCreativeTab(BuildCreativeModeTabContentsEvent event) {
        // Any other tab returns without changes, so each item is listed in one tab only.
        if (event.getTabKey() == CreativeModeTabs.FUNCTIONAL_BLOCKS) {
            event.accept(BRIDGE_ITEM);
            event.accept(MONITOR_ITEM);
            event.accept(BOARD_ITEM);
            event.accept(SUPERCHARGED_IMPORT_BUS);
            event.accept(SUPERCHARGED_EXPORT_BUS);
            event.accept(WARP_IMPORT_BUS);
            event.accept(WARP_EXPORT_BUS);
            // Gated on Ae2Devices.present(), so the terminal and cutter are offered only when that
            // check passes, as with a skipped or failed AE2 registration above they would be left
            // out.
            if (Ae2Devices.present()) {
                event.accept(Ae2Devices.TERMINAL_ITEM);
                event.accept(Ae2Devices.CUTTER_ITEM);
            }
        }
    }

    /**
     * Holds only static state, so it is never instantiated.
     */
    private Registration() {}
}
