// Stand-in for AE2's ICraftingSubmitResult: the CPU a job started on, or the error code.
package appeng.api.networking.crafting;

import org.jetbrains.annotations.Nullable;

public interface ICraftingSubmitResult {
    @Nullable
    CraftingSubmitErrorCode errorCode();

    @Nullable
    Object errorDetail();

    default boolean successful() { return errorCode() == null; }

    record Result(@Nullable CraftingSubmitErrorCode errorCode, @Nullable Object errorDetail, @Nullable ICraftingCPU link) implements ICraftingSubmitResult {}
}
