// Stand-in for Minecraft's RegistryFriendlyByteBuf: a FriendlyByteBuf made with the registries.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import net.minecraft.core.HolderLookup;

public class RegistryFriendlyByteBuf extends FriendlyByteBuf {
    public RegistryFriendlyByteBuf(ByteBuf source, HolderLookup.Provider registries) {
        super(source);
    }

    public RegistryFriendlyByteBuf(ByteBuf source) {
        this(source, HolderLookup.Provider.EMPTY);
    }
}
