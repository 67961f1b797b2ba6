// Stand-in for Refined Storage's ItemResource: an item with its components, equal by item and components.
package com.refinedmods.refinedstorage.common.support.resource;

import com.refinedmods.refinedstorage.api.resource.ResourceKey;
import net.minecraft.world.item.ItemStack;

public final class ItemResource implements ResourceKey {
    private final ItemStack proto;

    private ItemResource(ItemStack proto) { this.proto = proto; }

    public static ItemResource ofItemStack(ItemStack stack) { return new ItemResource(stack.copyWithCount(1)); }

    public ItemStack toItemStack(long amount) { return proto.copyWithCount((int) Math.min(amount, Integer.MAX_VALUE)); }

    @Override
    public boolean equals(Object o) { return o instanceof ItemResource r && ItemStack.isSameItemSameComponents(proto, r.proto); }

    /**
     * Hashes only the item, while Refined Storage's record also hashes the components; equal
     * resources still share a hash because equals checks the item too.
     */
    @Override
    public int hashCode() { return System.identityHashCode(proto.getItem()); }
}
