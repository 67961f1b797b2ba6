// Stand-in for MineColonies' citizen entity with its AI state.
package com.minecolonies.core.entity.citizen;

import com.minecolonies.api.entity.ai.statemachine.states.CitizenAIState;
import com.minecolonies.api.entity.ai.statemachine.states.IState;
import com.minecolonies.api.entity.citizen.AbstractEntityCitizen;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class EntityCitizen extends AbstractEntityCitizen {
    private final CitizenAI citizenAI = new CitizenAI();

    public EntityCitizen(EntityType<? extends EntityCitizen> type, Level level) {
        super(type, level);
    }

    public CitizenAI getCitizenAI() { return citizenAI; }

    /** The citizen's top-level AI state machine, reduced to its current state. */
    public static class CitizenAI {
        private IState state = CitizenAIState.IDLE;

        public IState getState() { return state; }

        public void setState(IState state) { this.state = state; }
    }
}
