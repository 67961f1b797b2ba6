// Stand-in for AE2's IOrientationStrategy: how a block may be turned (no state properties here).
package appeng.api.orientation;

public interface IOrientationStrategy {
}
