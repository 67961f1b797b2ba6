/*
 * Each server tick, this block entity tries to advance a cut of its stored template. step() checks
 * network, template, cuttability, the material throttle, materials and power in that order, and
 * returns the first status that applies, or CUTTING. progress counts cutting ticks, and when it
 * reaches CUTTER_TICKS_PER_CRAFT one batch of plan.outputPerCraft() is cut from network materials
 * and the output is inserted back into the network. tick() zeroes progress on any tick that does
 * not cut, so a craft needs that many consecutive cutting ticks. Template and progress are saved
 * to NBT, but status and the tick counter are not.
 */
package ca.syvovan.mass.terminal.ae2;

import appeng.api.config.Actionable;
import appeng.api.config.PowerMultiplier;
import appeng.api.networking.IGrid;

import ca.syvovan.mass.BridgeConfig;
import ca.syvovan.mass.craft.CraftPlan;
import ca.syvovan.mass.craft.DomumCutting;
import ca.syvovan.mass.craft.DomumSupport;
import ca.syvovan.mass.storage.ae2.AppliedEnergisticsNetwork;

import java.util.Locale;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Containers;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Repeatedly cuts its template item from the network's domum materials,
 * drawing grid power while it cuts.
 *
 * <p>Offline, without a template, or with a template that can't be cut, it
 * does nothing.
 */
public class ArchitectsCutterBlockEntity extends GridDeviceBlockEntity {

    /** How often, in idle ticks, with nothing mid-cut, to check the network for materials. */
    private static final int MATERIAL_RECHECK = 10;

    /**
     * reportTo builds the translation key "mass.cutter.status." plus the lowercased constant name,
     * so renaming a constant also changes the key it looks up.
     */
    public enum Status {
        OFFLINE, NO_TEMPLATE, NOT_CUTTABLE, NO_MATERIALS, NO_POWER, CUTTING
    }

    /**
     * EMPTY means no template, and step() then returns NO_TEMPLATE.
     */
    private ItemStack template = ItemStack.EMPTY;
    /**
     * Zero means idle between cuts, and that is the state in which step() throttles its material
     * checks.
     */
    private int progress;
    /**
     * The last result of step(), returned again unchanged on throttled ticks and shown by
     * reportTo.
     */
    private Status status = Status.OFFLINE;
    /**
     * Only used for the modulo throttle, and it restarts at zero whenever the block entity is
     * created.
     */
    private int ticks;

    public ArchitectsCutterBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    @Override
    protected ItemLike deviceItem() {
        return Ae2Devices.CUTTER_ITEM.get();
    }

    @Override
    protected double idlePower() {
        // A fixed draw handed to the base class, separate from the per-tick cutting draw taken in
        // step().
        return 2.0d;
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state,
                                  ArchitectsCutterBlockEntity cutter) {
        cutter.tick();
    }

    private void tick() {
        ticks++;
        Status now = step();
        // Losing the network, template, materials or power for even one tick discards the partial
        // cut.
        if (now != Status.CUTTING && progress > 0) {
            progress = 0;
            setChanged();
        }
        status = now;
    }

    /** Advance the current job by one tick — or decide, cheaply, that there is none to advance. */
    private Status step() {
        AppliedEnergisticsNetwork network = network();
        // The instanceof pattern also binds serverLevel, which the quote and cutting calls below
        // need.
        if (network == null || !(level instanceof ServerLevel serverLevel)) {
            return Status.OFFLINE;
        }
        if (template.isEmpty()) {
            return Status.NO_TEMPLATE;
        }
        // The quote is computed on every tick, including the throttled ones, before the throttle
        // is checked.
        CraftPlan plan = DomumSupport.quote(serverLevel, template).plan();
        if (plan == null || !BridgeConfig.DOMUM_CRAFTING.get()) {
            return Status.NOT_CUTTABLE;
        }
        // Between cuts, checking the network is a half-second habit, not a job.
        if (progress == 0 && ticks % MATERIAL_RECHECK != 0) {
            // With progress at 0, nine ticks out of ten just repeat the last status. After a craft
            // finishes at tick 37, ticks 38 and 39 report CUTTING without progressing, and tick 40
            // resumes counting.
            return status;
        }
        // Only a positive count lets a tick proceed to drawing power.
        if (DomumCutting.affordable(serverLevel, network, template, plan.outputPerCraft()) <= 0) {
            return Status.NO_MATERIALS;
        }

        int ticksPerCraft = BridgeConfig.CUTTER_TICKS_PER_CRAFT.get();
        // The craft's power is spread evenly over its ticks. For example, 200 per craft over 40
        // ticks gives 5 per tick, and a zero cost skips the draw entirely.
        double perTick = BridgeConfig.CUTTER_POWER_PER_CRAFT.get() / ticksPerCraft;
        if (perTick > 0.0d) {
            IGrid grid = getMainNode().getGrid();
            double drawn = grid.getEnergyService()
                    .extractAEPower(perTick, Actionable.MODULATE, PowerMultiplier.CONFIG);
            // This allows a 10% shortfall: at 5 per tick, a draw of 4.5 passes and 4.4 returns
            // NO_POWER.
            if (drawn < perTick * 0.9d) {
                return Status.NO_POWER;
            }
        }
        progress++;
        // With 40 ticks per craft, progress runs from 1 to 40, the cut happens on the 40th tick,
        // and the count restarts from 0.
        if (progress >= ticksPerCraft) {
            progress = 0;
            // Cut output goes back into the network.
            DomumCutting.cutQuietly(serverLevel, network, template, plan.outputPerCraft(),
                    DomumCutting.intoNetwork(network), (stack, amount) ->
                            network.insert(stack, amount, false));
        }
        // Marked on every cutting tick so that the saved progress stays current.
        setChanged();
        return Status.CUTTING;
    }

    /** Replaces the template, dropping the old one, and tells the player. */
    public void setTemplate(ItemStack newTemplate, Player player) {
        // Any old template is dropped into the world before the new stack is stored as given.
        dropTemplate();
        template = newTemplate;
        // A new template always starts its first cut from zero.
        progress = 0;
        setChanged();
        player.sendSystemMessage(Component.translatable("mass.cutter.set",
                DomumSupport.label(template)));
    }

    /** Drops the template, if any, and tells the player. */
    public void clearTemplate(Player player) {
        // With nothing to clear, the player gets a separate message and no state changes.
        if (template.isEmpty()) {
            player.sendSystemMessage(Component.translatable("mass.cutter.cleared.none"));
            return;
        }
        dropTemplate();
        player.sendSystemMessage(Component.translatable("mass.cutter.cleared"));
    }

    /**
     * The online line reflects only the node and grid, while the state line shows the status from
     * the last tick, which can lag behind.
     */
    public void reportTo(Player player) {
        player.sendSystemMessage(Component.translatable("mass.cutter.report.header"));
        boolean online = getMainNode().isOnline() && getMainNode().getGrid() != null;
        player.sendSystemMessage(Component.translatable("mass.status.state",
                online ? Component.translatable("mass.status.on") : Component.translatable("mass.status.off")));
        player.sendSystemMessage(Component.translatable("mass.cutter.report.template",
                template.isEmpty() ? Component.translatable("mass.cutter.report.template_none") : DomumSupport.label(template)));
        player.sendSystemMessage(Component.translatable("mass.cutter.report.state",
                Component.translatable("mass.cutter.status." + status.name().toLowerCase(Locale.ROOT))));
    }

    private void dropTemplate() {
        // Outside a level nothing is dropped, and the template is kept.
        if (!template.isEmpty() && level != null) {
            Containers.dropItemStack(level, worldPosition.getX(), worldPosition.getY(),
                    worldPosition.getZ(), template);
            template = ItemStack.EMPTY;
        }
    }

    /**
     * The arguments are ignored, and the template drops at this block entity's own position.
     */
    public void dropContents(Level level, BlockPos pos) {
        dropTemplate();
    }

    @Override
    public void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        // The key is written only when a template is set, and loadTag reads a missing key as
        // EMPTY.
        if (!template.isEmpty()) {
            tag.put("Template", template.save(registries));
        }
        tag.putInt("Progress", progress);
    }

    @Override
    public void loadTag(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadTag(tag, registries);
        template = tag.contains("Template")
                ? ItemStack.parseOptional(registries, tag.getCompound("Template"))
                : ItemStack.EMPTY;
        // A missing key reads as 0, so a craft resumes mid-way after a reload, while status starts
        // as OFFLINE until the next tick.
        progress = tag.getInt("Progress");
    }
}
