// Stand-in for AE2's GridFlags (channels are always granted here).
package appeng.api.networking;

public enum GridFlags {
    REQUIRE_CHANNEL
}
