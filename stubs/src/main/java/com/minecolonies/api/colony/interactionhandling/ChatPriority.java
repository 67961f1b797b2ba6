// Stand-in for MineColonies' interaction priorities.
package com.minecolonies.api.colony.interactionhandling;

public enum ChatPriority {
    HIDDEN, PENDING, CHITCHAT, IMPORTANT, BLOCKING
}
