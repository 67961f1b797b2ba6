// Stand-in for AE2's AEKey: what a grid stores (items here), used as a map key.
package appeng.api.stacks;

public abstract class AEKey {
}
