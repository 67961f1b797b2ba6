// Stand-in for AE2's OrientationStrategies.
package appeng.api.orientation;

/**
 * Unlike AE2's horizontal-facing strategy, this one carries no facing property.
 */
public final class OrientationStrategies {
    private static final IOrientationStrategy HORIZONTAL_FACING = new IOrientationStrategy() {};

    public static IOrientationStrategy horizontalFacing() { return HORIZONTAL_FACING; }
}
