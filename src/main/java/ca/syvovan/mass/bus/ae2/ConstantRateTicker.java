package ca.syvovan.mass.bus.ae2;

import appeng.api.networking.IGridNode;
import appeng.api.networking.ticking.IGridTickable;
import appeng.api.networking.ticking.TickRateModulation;
import appeng.api.networking.ticking.TickingRequest;

import ca.syvovan.mass.bus.BusTier;

import java.util.function.BooleanSupplier;

/**
 * Pins a ticking part to the constant rate {@link BusTier#TICK_INTERVAL},
 * passing through only its requests to sleep.
 */
public class ConstantRateTicker implements IGridTickable {

    private final IGridTickable delegate;
    private final BooleanSupplier sleeping;

    /**
     * The delegate is the bus part that does the work. sleeping reports whether that part is
     * asleep.
     */
    public ConstantRateTicker(final IGridTickable delegate, final BooleanSupplier sleeping) {
        this.delegate = delegate;
        this.sleeping = sleeping;
    }

    @Override
    public TickingRequest getTickingRequest(final IGridNode node) {
        // Minimum and maximum are both TICK_INTERVAL, so AE2 cannot stretch the interval. The flag
        // sets whether the node starts asleep.
        return new TickingRequest(BusTier.TICK_INTERVAL, BusTier.TICK_INTERVAL, this.sleeping.getAsBoolean());
    }

    @Override
    public TickRateModulation tickingRequest(final IGridNode node, final int ticksSinceLastCall) {
        // The delegate's work still runs. Any modulation other than SLEEP is turned into SAME.
        final TickRateModulation modulation = this.delegate.tickingRequest(node, ticksSinceLastCall);

        // Only sleep is honoured. Slowing down is exactly what this tile must
        // not do.
        return modulation == TickRateModulation.SLEEP ? TickRateModulation.SLEEP : TickRateModulation.SAME;
    }
}
