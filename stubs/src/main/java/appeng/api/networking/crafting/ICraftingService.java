// Stand-in for AE2's ICraftingService: patterns (craftables), calculations, job submission and CPUs.
package appeng.api.networking.crafting;

import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.AEKey;
import java.util.Set;
import java.util.concurrent.Future;
import java.util.function.Predicate;
import net.minecraft.world.level.Level;
import org.jetbrains.annotations.Nullable;

public interface ICraftingService {
    boolean isCraftable(AEKey what);

    Set<AEKey> getCraftables(Predicate<AEKey> filter);

    /** How much of this key the busy CPUs are crafting. */
    long getRequestedAmount(AEKey what);

    Future<ICraftingPlan> beginCraftingCalculation(Level level, ICraftingSimulationRequester requester, AEKey what, long amount, CalculationStrategy strategy);

    ICraftingSubmitResult submitJob(ICraftingPlan plan, @Nullable ICraftingRequester requester, @Nullable ICraftingCPU target, boolean prioritizePower, IActionSource src);

    Set<ICraftingCPU> getCpus();
}
