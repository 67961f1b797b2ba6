// Stand-in for MineColonies' request lifecycle.
package com.minecolonies.api.colony.requestsystem.request;

public enum RequestState {
    CREATED, REPORTED, ASSIGNING, ASSIGNED, IN_PROGRESS, FOLLOWUP_IN_PROGRESS, RESOLVED, COMPLETED, FAILED, CANCELLED, OVERRULED, RECEIVED;

    /** Whether the request is still waiting to be met. */
    public boolean isOpen() {
        return ordinal() <= FOLLOWUP_IN_PROGRESS.ordinal();
    }
}
