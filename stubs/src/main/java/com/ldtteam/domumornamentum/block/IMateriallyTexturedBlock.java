// Stand-in for Domum Ornamentum's IMateriallyTexturedBlock: a block built from named material components.
package com.ldtteam.domumornamentum.block;

import java.util.Collection;

public interface IMateriallyTexturedBlock {
    Collection<IMateriallyTexturedBlockComponent> getComponents();
}
