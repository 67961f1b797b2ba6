// Stand-in for MineColonies' mercenary: a hired fighter that pilfers from whoever it bumps into.
package com.minecolonies.core.entity.mobs;

import com.minecolonies.api.colony.IColony;
import com.minecolonies.api.entity.citizen.AbstractEntityCitizen;
import com.minecolonies.api.inventory.InventoryCitizen;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class EntityMercenary extends LivingEntity {
    private final List<EntityMercenary> squad = new ArrayList<>();
    private final List<ItemStack> loot = new ArrayList<>();
    private IColony colony;
    private boolean spawnEvent;

    public EntityMercenary(EntityType<? extends EntityMercenary> type, Level level) {
        super(type, level);
    }

    public void setColony(IColony colony) { this.colony = colony; }

    /** Marks the mercenary to announce its arrival on its first tick. */
    public void setDoSpawnEvent() { spawnEvent = true; }

    /** Makes this mercenary the leader of {@code followers}. */
    public void setLeader(List<EntityMercenary> followers) {
        squad.clear();
        squad.addAll(followers);
    }

    /** Bumping into a citizen takes one item from its inventory (mixin target). */
    protected void doPush(Entity entity) {
        if (!(entity instanceof AbstractEntityCitizen citizen)) return;
        InventoryCitizen inventory = citizen.getInventoryCitizen();
        for (int slot = 0; slot < inventory.getSlots(); slot++) {
            if (!inventory.getStackInSlot(slot).isEmpty()) {
                loot.add(inventory.extractItem(slot, 1, false));
                return;
            }
        }
    }
}
