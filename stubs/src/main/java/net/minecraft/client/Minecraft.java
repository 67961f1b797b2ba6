// Stand-in for Minecraft's client: the open screen, the level and player (set by the host) and the font.
package net.minecraft.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.player.Player;
import org.jetbrains.annotations.Nullable;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();

    @Nullable public Screen screen;
    @Nullable public ClientLevel level;
    @Nullable public Player player;
    public final Font font = new Font();
    // GUI-scaled size: a default 854 x 480 window at GUI scale 2.
    private int guiWidth = 427;
    private int guiHeight = 240;

    public static Minecraft getInstance() { return INSTANCE; }

    /** Closes the open screen and opens this one (null for none), initialised at the GUI size. */
    public void setScreen(@Nullable Screen screen) {
        if (this.screen != null) this.screen.removed();
        this.screen = screen;
        if (screen != null) screen.init(this, guiWidth, guiHeight);
    }
}
