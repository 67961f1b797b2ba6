// Stand-in for FML's FMLClientSetupEvent, fired on the mod bus on a client.
package net.neoforged.fml.event.lifecycle;

public class FMLClientSetupEvent extends ParallelDispatchEvent {
}
