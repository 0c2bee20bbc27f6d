// Stand-in for NeoForge's FMLEnvironment: the host is not available here.
package net.neoforged.fml.loading;

import net.neoforged.api.distmarker.Dist;

public final class FMLEnvironment {
    private static Dist dist = Dist.DEDICATED_SERVER;

    private FMLEnvironment() {}

    public static Dist getDist() {
        return dist;
    }

    /** Host: set before the mod is constructed. */
    public static void setDist(Dist d) {
        dist = d;
    }
}
