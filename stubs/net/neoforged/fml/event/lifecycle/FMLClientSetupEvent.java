// Stand-in for NeoForge's FMLClientSetupEvent: the host is not available here.
package net.neoforged.fml.event.lifecycle;

import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class FMLClientSetupEvent extends Event implements IModBusEvent {
    /** Setup here is single-threaded, so the work runs at once on the posting (main) thread. */
    public void enqueueWork(Runnable work) {
        work.run();
    }
}
