// Stand-in for AE2's AEItemKey: an item with its components, equal by item and components.
package appeng.api.stacks;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.ItemStack;
import org.jetbrains.annotations.Nullable;

/**
 * The hash uses only the item, so keys differing only in components share a bucket, while AE2's
 * hash also covers the components.
 */
public final class AEItemKey extends AEKey {
    private final ItemStack proto;

    private AEItemKey(ItemStack proto) { this.proto = proto; }

    /** Null for an empty stack. */
    @Nullable
    public static AEItemKey of(ItemStack stack) {
        return stack == null || stack.isEmpty() ? null : new AEItemKey(stack.copyWithCount(1));
    }

    public ItemStack toStack(int count) { return proto.copyWithCount(count); }

    public boolean matches(ItemStack stack) { return ItemStack.isSameItemSameComponents(proto, stack); }

    @Override
    public boolean equals(Object o) { return o instanceof AEItemKey k && matches(k.proto); }

    @Override
    public int hashCode() { return System.identityHashCode(proto.getItem()); }

    @Override
    public String toString() { return String.valueOf(BuiltInRegistries.ITEM.getKey(proto.getItem())); }
}
