// Stand-in for Minecraft's HolderLookup: only the Provider handle that save/load methods pass along.
package net.minecraft.core;

public interface HolderLookup {
    interface Provider {
        Provider EMPTY = new Provider() {};
    }
}
