/*
 * Holds one posted work order. Its fields are package-private and final, and EmbassyBook reads
 * them directly. The amount demanded is the count of the wanted stack, exposed as target. save
 * writes the order as an NBT compound, and load rebuilds it, returning null when the faction,
 * definition or wanted stack cannot be restored.
 */
package ca.syvovan.mass.diplomacy.embassy;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/** One open work order on an embassy board. */
public final class WorkOrder {
    /**
     * These key names must match between save and load, or saved orders stop loading.
     */
    private static final String TAG_ID = "id";
    private static final String TAG_DEFINITION = "definition";
    private static final String TAG_LINE = "line";
    private static final String TAG_FACTION = "faction";
    private static final String TAG_WANTED = "wanted";
    private static final String TAG_NOTORIETY = "notoriety";
    private static final String TAG_REWARD = "reward";
    private static final String TAG_EXPIRES = "expires";

    final int id;
    /** The {@link WorkOrderDefinition} this came from. */
    final ResourceLocation definition;
    /** Which of the definition's lines the order reads; {@code -1} uses the generic line. */
    final int line;
    final ResourceLocation faction;
    /**
     * Its count is the amount demanded.
     */
    final ItemStack wanted;
    final int notoriety;
    /**
     * ItemStack.EMPTY when the order pays notoriety only.
     */
    final ItemStack reward;
    /**
     * Game time at which EmbassyBook's expiry removes the order.
     */
    final long expiresAt;

    WorkOrder(int id, ResourceLocation definition, int line, ResourceLocation faction, ItemStack wanted,
            int notoriety, ItemStack reward, long expiresAt) {
        this.id = id;
        this.definition = definition;
        this.line = line;
        this.faction = faction;
        this.wanted = wanted;
        this.notoriety = notoriety;
        this.reward = reward;
        this.expiresAt = expiresAt;
    }

    public int id() {
        return id;
    }

    public ResourceLocation faction() {
        return faction;
    }

    public ItemStack wanted() {
        return wanted;
    }

    public int target() {
        return wanted.getCount();
    }

    CompoundTag save(HolderLookup.Provider registries) {
        CompoundTag tag = new CompoundTag();
        tag.putInt(TAG_ID, id);
        tag.putString(TAG_DEFINITION, definition.toString());
        tag.putInt(TAG_LINE, line);
        tag.putString(TAG_FACTION, faction.toString());
        tag.put(TAG_WANTED, wanted.save(registries));
        tag.putInt(TAG_NOTORIETY, notoriety);
        // An empty reward is not written, and load turns the missing key back into EMPTY.
        if (!reward.isEmpty()) tag.put(TAG_REWARD, reward.save(registries));
        tag.putLong(TAG_EXPIRES, expiresAt);
        return tag;
    }

    @Nullable
    static WorkOrder load(HolderLookup.Provider registries, CompoundTag tag) {
        ResourceLocation definition = ResourceLocation.tryParse(tag.getString(TAG_DEFINITION));
        ResourceLocation faction = ResourceLocation.tryParse(tag.getString(TAG_FACTION));
        ItemStack wanted = ItemStack.parseOptional(registries, tag.getCompound(TAG_WANTED));
        // Orders with an unparseable id string or an empty wanted stack are rejected and dropped
        // by the caller.
        if (definition == null || faction == null || wanted.isEmpty()) return null;
        ItemStack reward = tag.contains(TAG_REWARD)
                ? ItemStack.parseOptional(registries, tag.getCompound(TAG_REWARD))
                : ItemStack.EMPTY;
        // Missing numeric keys read as 0. A missing line reads as the definition's first line, and
        // a missing expires value makes the order expire on the next tick.
        return new WorkOrder(tag.getInt(TAG_ID), definition, tag.getInt(TAG_LINE), faction, wanted,
                tag.getInt(TAG_NOTORIETY), reward, tag.getLong(TAG_EXPIRES));
    }
}
