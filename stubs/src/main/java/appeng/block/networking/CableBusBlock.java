// Stand-in for AE2's cable bus block, for a host to place as a grid's cable: its block entity is a grid node host
// found through AECapabilities.IN_WORLD_GRID_NODE_HOST. AE2 registers the block, its block entity type and the
// capability when this class loads.
package appeng.block.networking;

import appeng.api.AECapabilities;
import appeng.block.AEBaseEntityBlock;
import appeng.blockentity.networking.CableBusBlockEntity;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;

public class CableBusBlock extends AEBaseEntityBlock<CableBusBlockEntity> {
    private static final ResourceLocation ID = ResourceLocation.fromNamespaceAndPath("ae2", "cable_bus");
    public static final CableBusBlock INSTANCE = BuiltInRegistries.BLOCK.register(ID, new CableBusBlock());
    public static final BlockEntityType<CableBusBlockEntity> TYPE = BuiltInRegistries.BLOCK_ENTITY_TYPE.register(ID,
            BlockEntityType.Builder.of(CableBusBlockEntity::new, INSTANCE).build(null));

    static {
        INSTANCE.setBlockEntity(CableBusBlockEntity.class, TYPE, null, null);
        new RegisterCapabilitiesEvent().registerBlockEntity(AECapabilities.IN_WORLD_GRID_NODE_HOST, TYPE, (be, context) -> be);
    }

    public CableBusBlock() { super(metalProps()); }
}
