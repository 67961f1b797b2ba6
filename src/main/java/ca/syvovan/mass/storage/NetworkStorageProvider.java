package ca.syvovan.mass.storage;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;

import org.jetbrains.annotations.Nullable;

/**
 * Backend hook: inspect the block at {@code targetPos} and return a network-storage facade
 * for the network it belongs to, or {@code null} if this backend finds no network there.
 */
public interface NetworkStorageProvider {

    /**
     * Returning null lets StorageNetworks move on and try the next backend.
     */
    @Nullable
    NetworkStorage lookup(ServerLevel level, BlockPos targetPos, Direction facing);
}
