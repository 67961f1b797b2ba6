// Stand-in for AE2's CraftingJobStatus: what a CPU is crafting and how far along it is.
package appeng.api.networking.crafting;

import appeng.api.stacks.GenericStack;

public record CraftingJobStatus(GenericStack crafting, long totalItems, long progress, long elapsedTimeNanos) {
}
