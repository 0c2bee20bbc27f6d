// Stand-in for NeoForge's ModList: the host is not available here.
package net.neoforged.fml;

import java.util.HashSet;
import java.util.Set;

public final class ModList {
    private static final ModList INSTANCE = new ModList();
    private final Set<String> mods = new HashSet<>();

    private ModList() {}

    public static ModList get() {
        return INSTANCE;
    }

    void add(String modId) {
        mods.add(modId);
    }

    public boolean isLoaded(String modId) {
        return mods.contains(modId);
    }
}
