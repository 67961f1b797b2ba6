/*
 * Registers two AE2 grid devices, the colony terminal and the cutter, with the given deferred
 * registers, then hooks them into AE2 during two later lifecycle events. register must run first:
 * registerCapabilities and commonSetup call get() on the holders it assigns, and those fields stay
 * null until it has run. Each block entity type supplier also attaches the server ticker to its
 * block when the registry builds the type. present() only reports whether register has been
 * called.
 */
package ca.syvovan.mass.terminal.ae2;

import appeng.api.AECapabilities;
import appeng.blockentity.AEBaseBlockEntity;

import ca.syvovan.mass.Mass;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * The AE2-bound devices of Mass: the Colony Terminal and the ME Architect's Cutter.
 */
public final class Ae2Devices {

    /**
     * Set at the end of register and never cleared.
     */
    private static boolean present;

    /**
     * This field and the five holders below it are null until register assigns them.
     */
    public static DeferredBlock<ColonyTerminalBlock> TERMINAL_BLOCK;
    public static DeferredItem<BlockItem> TERMINAL_ITEM;
    public static DeferredHolder<BlockEntityType<?>, BlockEntityType<ColonyTerminalBlockEntity>> TERMINAL_TYPE;

    public static DeferredBlock<ArchitectsCutterBlock> CUTTER_BLOCK;
    public static DeferredItem<BlockItem> CUTTER_ITEM;
    public static DeferredHolder<BlockEntityType<?>, BlockEntityType<ArchitectsCutterBlockEntity>> CUTTER_TYPE;

    /** True once {@link #register} has run. */
    public static boolean present() {
        return present;
    }

    /**
     * Adds the terminal and cutter blocks, block items and block entity types
     * to the given registers, and binds each block to its server ticker.
     */
    public static void register(DeferredRegister.Blocks blocks,
                                DeferredRegister.Items items,
                                DeferredRegister<BlockEntityType<?>> blockEntities) {
        TERMINAL_BLOCK = blocks.register("colony_terminal", ColonyTerminalBlock::new);
        TERMINAL_ITEM = items.registerSimpleBlockItem(TERMINAL_BLOCK);
        TERMINAL_TYPE = blockEntities.register("colony_terminal", () -> {
            // The factory reads TERMINAL_TYPE lazily inside the lambda, so it resolves the holder
            // assigned on the line above only once a block entity is created, by which time the
            // type exists.
            BlockEntityType<ColonyTerminalBlockEntity> t = BlockEntityType.Builder
                    .of((pos, state) -> new ColonyTerminalBlockEntity(TERMINAL_TYPE.get(), pos, state),
                            TERMINAL_BLOCK.get())
                    .build(null);
            // Runs inside the type supplier, so the block is already registered when get() is
            // called, and the ticker is bound to exactly the type instance returned below.
            TERMINAL_BLOCK.get().setBlockEntity(ColonyTerminalBlockEntity.class, t, null,
                    (level, pos, state, be) -> ColonyTerminalBlockEntity.serverTick(
                            level, pos, state, be));
            return t;
        });

        CUTTER_BLOCK = blocks.register("me_architects_cutter", ArchitectsCutterBlock::new);
        CUTTER_ITEM = items.registerSimpleBlockItem(CUTTER_BLOCK);
        // Same pattern as the terminal: a lazy self-reference in the factory, then the ticker
        // bound to the block inside the supplier.
        CUTTER_TYPE = blockEntities.register("me_architects_cutter", () -> {
            BlockEntityType<ArchitectsCutterBlockEntity> t = BlockEntityType.Builder
                    .of((pos, state) -> new ArchitectsCutterBlockEntity(CUTTER_TYPE.get(), pos, state),
                            CUTTER_BLOCK.get())
                    .build(null);
            CUTTER_BLOCK.get().setBlockEntity(ArchitectsCutterBlockEntity.class, t, null,
                    (level, pos, state, be) -> ArchitectsCutterBlockEntity.serverTick(
                            level, pos, state, be));
            return t;
        });

        // This marks that the entries were queued on the registers, not that the registries have
        // built them yet.
        present = true;
        Mass.LOGGER.info("Colony Terminal and ME Architect's Cutter registered");
    }

    /**
     * Exposes both block entities as AE2 in-world grid node hosts so the grid
     * can find them.
     */
    public static void registerCapabilities(RegisterCapabilitiesEvent event) {
        // The provider returns the block entity itself as the grid node host and ignores the
        // context argument, so the same host is exposed on every side.
        event.registerBlockEntity(
                AECapabilities.IN_WORLD_GRID_NODE_HOST,
                TERMINAL_TYPE.get(),
                (be, ctx) -> be);
        event.registerBlockEntity(
                AECapabilities.IN_WORLD_GRID_NODE_HOST,
                CUTTER_TYPE.get(),
                (be, ctx) -> be);
    }

    /**
     * Maps each block entity type to its item in AE2's registry, on the
     * common-setup work queue.
     */
    public static void commonSetup(FMLCommonSetupEvent event) {
        // Queued work runs on the main thread after parallel mod setup, so the two mappings are
        // not made from a worker thread.
        event.enqueueWork(() -> {
            AEBaseBlockEntity.registerBlockEntityItem(TERMINAL_TYPE.get(), TERMINAL_ITEM.get());
            AEBaseBlockEntity.registerBlockEntityItem(CUTTER_TYPE.get(), CUTTER_ITEM.get());
        });
    }

    /**
     * Holds only static registration state, so it is never instantiated.
     */
    private Ae2Devices() {
    }
}
