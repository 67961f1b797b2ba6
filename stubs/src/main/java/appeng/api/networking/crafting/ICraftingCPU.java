// Stand-in for AE2's ICraftingCPU: runs one crafting job at a time.
package appeng.api.networking.crafting;

import net.minecraft.network.chat.Component;
import org.jetbrains.annotations.Nullable;

public interface ICraftingCPU {
    boolean isBusy();

    /** Null while idle. */
    @Nullable
    CraftingJobStatus getJobStatus();

    @Nullable
    Component getName();
}
