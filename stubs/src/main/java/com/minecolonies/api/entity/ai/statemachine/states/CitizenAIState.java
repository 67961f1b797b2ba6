// Stand-in for MineColonies' top-level citizen AI states.
package com.minecolonies.api.entity.ai.statemachine.states;

public enum CitizenAIState implements IState {
    IDLE, SLEEP, EAT, WORK, WORKING, INACTIVE
}
