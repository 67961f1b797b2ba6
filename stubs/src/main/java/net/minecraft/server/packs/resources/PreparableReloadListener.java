// Stand-in for Minecraft's PreparableReloadListener: something the server reloads from its resources.
package net.minecraft.server.packs.resources;

public interface PreparableReloadListener {
    /** Reads what it needs from the manager and applies it (synchronously here). */
    void reload(ResourceManager manager);
}
