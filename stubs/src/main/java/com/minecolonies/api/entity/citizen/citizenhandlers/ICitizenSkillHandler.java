// Stand-in for MineColonies' citizen skill levels.
package com.minecolonies.api.entity.citizen.citizenhandlers;

import com.minecolonies.api.entity.citizen.Skill;

public interface ICitizenSkillHandler {
    int getLevel(Skill skill);

    void incrementLevel(Skill skill, int levels);
}
