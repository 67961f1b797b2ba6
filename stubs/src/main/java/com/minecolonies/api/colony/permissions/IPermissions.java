// Stand-in for MineColonies' colony permissions.
package com.minecolonies.api.colony.permissions;

import java.util.UUID;

public interface IPermissions {
    UUID getOwner();

    /** Whether this player is the owner or a member. */
    boolean isColonyMember(UUID player);
}
