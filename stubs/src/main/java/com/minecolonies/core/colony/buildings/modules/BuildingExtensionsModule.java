// Stand-in for MineColonies' extensions module: the extension a hut is working on (mixin target).
package com.minecolonies.core.colony.buildings.modules;

import com.minecolonies.api.colony.buildingextensions.IBuildingExtension;
import com.minecolonies.api.colony.buildings.modules.AbstractBuildingModule;

public class BuildingExtensionsModule extends AbstractBuildingModule {
    private IBuildingExtension current;

    /** The extension to work on now, or null when there is none. */
    public IBuildingExtension getBuildingExtensionToWorkOn() {
        return current;
    }
}
