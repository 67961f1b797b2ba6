// Stand-in for Minecraft's FluidState: no fluids exist in the stand-in world, so every state is empty.
package net.minecraft.world.level.material;

public final class FluidState {
    public static final FluidState EMPTY = new FluidState();

    private FluidState() {}

    public boolean isEmpty() { return true; }
}
