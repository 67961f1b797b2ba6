// Stand-in for Minecraft's MapColor: the map colours the project names (no effect in the stand-in world).
package net.minecraft.world.level.material;

public final class MapColor {
    public static final MapColor WOOD = new MapColor();
    public static final MapColor COLOR_LIGHT_GRAY = new MapColor();

    private MapColor() {}
}
