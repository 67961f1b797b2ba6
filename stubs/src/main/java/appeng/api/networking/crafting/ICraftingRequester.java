// Stand-in for AE2's ICraftingRequester: who receives a job's output (unused here, may be null).
package appeng.api.networking.crafting;

public interface ICraftingRequester {
}
