// Stand-in for Minecraft's Entity: id, UUID, type, level and position, with the few flags the project reads.
package net.minecraft.world.entity;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
    private static final AtomicInteger NEXT_ID = new AtomicInteger();

    private final EntityType<?> type;
    private final int id = NEXT_ID.incrementAndGet();
    private final UUID uuid = UUID.randomUUID();
    private final Level level;
    private Vec3 position = Vec3.ZERO;
    private boolean shiftKeyDown;
    private int ticksFrozen;
    public float fallDistance;
    private final net.minecraft.network.syncher.SynchedEntityData entityData = new net.minecraft.network.syncher.SynchedEntityData();

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
    }

    public EntityType<?> getType() { return type; }

    public net.minecraft.network.syncher.SynchedEntityData getEntityData() { return entityData; }

    public int getId() { return id; }

    public UUID getUUID() { return uuid; }

    public Level level() { return level; }

    /**
     * Always the type's description; Minecraft's Entity returns the custom name when one is set.
     */
    public Component getName() { return type.getDescription(); }

    /** Commands and chat reach players only; other entities ignore messages. */
    public void sendSystemMessage(Component message) {}

    public Vec3 position() { return position; }

    public double getX() { return position.x; }

    public double getY() { return position.y; }

    public double getZ() { return position.z; }

    public BlockPos blockPosition() { return new BlockPos((int) Math.floor(position.x), (int) Math.floor(position.y), (int) Math.floor(position.z)); }

    public void setPos(double x, double y, double z) { position = new Vec3(x, y, z); }

    /**
     * Always moves here, where Minecraft's version moves only in a server level.
     */
    public void teleportTo(double x, double y, double z) { setPos(x, y, z); }

    public double distanceToSqr(Vec3 point) { return position.distanceToSqr(point); }

    public boolean isShiftKeyDown() { return shiftKeyDown; }

    public void setShiftKeyDown(boolean shiftKeyDown) { this.shiftKeyDown = shiftKeyDown; }

    /**
     * Always false in this stub, which has no vehicles; Minecraft's Entity reports whether it is
     * riding one.
     */
    public boolean isPassenger() { return false; }

    public void resetFallDistance() { fallDistance = 0; }

    public int getTicksFrozen() { return ticksFrozen; }

    public void setTicksFrozen(int ticksFrozen) { this.ticksFrozen = ticksFrozen; }

}
