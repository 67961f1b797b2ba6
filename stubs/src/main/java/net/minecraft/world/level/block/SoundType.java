// Stand-in for Minecraft's SoundType: the block sound sets the project names (no effect in the stand-in world).
package net.minecraft.world.level.block;

public final class SoundType {
    public static final SoundType WOOD = new SoundType();
    public static final SoundType METAL = new SoundType();

    private SoundType() {}
}
