// Stand-in for MineColonies' JobStatus: what a citizen's job is doing.
package com.minecolonies.api.entity.citizen;

public enum JobStatus {
    IDLE, WORKING, STUCK
}
