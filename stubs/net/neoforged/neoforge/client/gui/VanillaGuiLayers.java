// Stand-in for NeoForge's VanillaGuiLayers: the host is not available here.
package net.neoforged.neoforge.client.gui;

import net.minecraft.resources.Identifier;

public final class VanillaGuiLayers {
    public static final Identifier BOSS_OVERLAY = Identifier.withDefaultNamespace("boss_overlay");

    private VanillaGuiLayers() {
    }
}
