// Stand-in for NeoForge's IModBusEvent marker: the host is not available here.
package net.neoforged.fml.event;

public interface IModBusEvent {
}
