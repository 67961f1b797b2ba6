// Stand-in for Domum Ornamentum's MaterialTextureData: the material chosen per component, kept on an ItemStack
// as a data component that saves each component id with its block's id (registered when this class loads).
package com.ldtteam.domumornamentum.client.model.data;

import com.mojang.serialization.Codec;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;

public record MaterialTextureData(Map<ResourceLocation, Block> texturedComponents) {
    public static final MaterialTextureData EMPTY = new MaterialTextureData(Map.of());
    private static final Codec<MaterialTextureData> CODEC = Codec.unboundedMap(ResourceLocation.CODEC, BuiltInRegistries.BLOCK.byNameCodec())
            .xmap(MaterialTextureData::new, MaterialTextureData::texturedComponents);
    public static final DataComponentType<MaterialTextureData> COMPONENT = BuiltInRegistries.DATA_COMPONENT_TYPE.register(
            ResourceLocation.fromNamespaceAndPath("domum_ornamentum", "material_texture_data"),
            DataComponentType.<MaterialTextureData>builder().persistent(CODEC).build());

    public Map<ResourceLocation, Block> getTexturedComponents() { return texturedComponents; }

    public static MaterialTextureData readFromItemStack(ItemStack stack) { return stack.getOrDefault(COMPONENT, EMPTY); }

    public void writeToItemStack(ItemStack stack) { stack.set(COMPONENT, this); }

    public static Builder builder() { return new Builder(); }

    public static final class Builder {
        private final Map<ResourceLocation, Block> components = new LinkedHashMap<>();

        public Builder setComponent(ResourceLocation id, Block block) {
            components.put(id, block);
            return this;
        }

        public MaterialTextureData build() { return new MaterialTextureData(Map.copyOf(components)); }

        public void writeToItemStack(ItemStack stack) { build().writeToItemStack(stack); }
    }
}
