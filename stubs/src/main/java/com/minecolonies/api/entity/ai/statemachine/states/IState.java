// Stand-in for MineColonies' AI state marker.
package com.minecolonies.api.entity.ai.statemachine.states;

public interface IState {
}
