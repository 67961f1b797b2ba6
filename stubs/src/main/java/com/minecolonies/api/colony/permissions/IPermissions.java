// Stand-in for MineColonies' colony permissions.
package com.minecolonies.api.colony.permissions;

import java.util.UUID;

public interface IPermissions {
    UUID getOwner();
}
