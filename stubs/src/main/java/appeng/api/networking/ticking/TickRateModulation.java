// Stand-in for AE2's TickRateModulation: how a tickable wants its interval changed.
package appeng.api.networking.ticking;

public enum TickRateModulation {
    IDLE, SLOWER, SAME, FASTER, URGENT, SLEEP
}
