// Stand-in for NeoForge's IPayloadContext: who a payload came from or went to, and work deferral.
package net.neoforged.neoforge.network.handling;

import net.minecraft.world.entity.player.Player;

public interface IPayloadContext {
    /** The sending player for a server-bound payload, the receiving client's player for a client-bound one. */
    Player player();

    void enqueueWork(Runnable task);
}
