// Stand-in for AE2's ICraftingPlan: a calculated craft; a simulation when something is missing.
package appeng.api.networking.crafting;

import appeng.api.stacks.GenericStack;
import appeng.api.stacks.KeyCounter;

public interface ICraftingPlan {
    GenericStack finalOutput();

    boolean simulation();

    KeyCounter missingItems();
}
