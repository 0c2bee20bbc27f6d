// Stand-in for NeoForge's ModContainer: the host is not available here.
package net.neoforged.fml;

public class ModContainer {
    /** The host makes one container per loaded mod; ModList answers from them. */
    public ModContainer(String modId) {
        ModList.get().add(modId);
    }
}
