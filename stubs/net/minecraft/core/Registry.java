// Stand-in for Minecraft's Registry: the host is not available here.
package net.minecraft.core;

/** Only a type for registry keys here; the entries live in the DeferredRegister stand-in. */
public interface Registry<T> {
}
