// Stand-in for NeoForge's ModList: the host is not available here.
package net.neoforged.fml;

import java.util.LinkedHashMap;
import java.util.Map;

public final class ModList {
    private static final ModList INSTANCE = new ModList();
    private final Map<String, ModContainer> mods = new LinkedHashMap<>();

    private ModList() {}

    public static ModList get() {
        return INSTANCE;
    }

    public boolean isLoaded(String modId) {
        return mods.containsKey(modId);
    }

    /** Host: records a loaded mod. */
    public void add(ModContainer container) {
        mods.put(container.getModId(), container);
    }
}
