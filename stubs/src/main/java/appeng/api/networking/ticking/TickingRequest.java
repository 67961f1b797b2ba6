// Stand-in for AE2's TickingRequest: tick interval bounds and whether to start asleep.
package appeng.api.networking.ticking;

public record TickingRequest(int minTickRate, int maxTickRate, boolean isSleeping) {
}
