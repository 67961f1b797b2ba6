// Stand-in for AE2's IEnergyService: draws from the grid's stored AE energy.
package appeng.api.networking.energy;

import appeng.api.config.Actionable;
import appeng.api.config.PowerMultiplier;

public interface IEnergyService {
    /** Returns the energy drawn, at most amt. */
    double extractAEPower(double amt, Actionable mode, PowerMultiplier multiplier);
}
