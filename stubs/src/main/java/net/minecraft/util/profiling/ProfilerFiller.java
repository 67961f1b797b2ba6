// Stand-in for Minecraft's ProfilerFiller: handed to reload listeners; nothing here profiles.
package net.minecraft.util.profiling;

public interface ProfilerFiller {
}
