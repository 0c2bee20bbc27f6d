// Stand-in for NeoForge's RegisterEvent: the host is not available here.
package net.neoforged.neoforge.registries;

import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

/**
 * Posted once on the mod bus by the host. Every DeferredRegister listening creates its entries,
 * in the order they were registered, and binds their holders.
 */
public class RegisterEvent extends Event implements IModBusEvent {
}
