// Stand-in for Minecraft's ComponentContents: what a component says before styling and siblings.
package net.minecraft.network.chat;

public interface ComponentContents {
    /** The resolved text. */
    String text();
}
