// Stand-in for Minecraft's TooltipDisplay: the host is not available here.
package net.minecraft.world.item.component;

/** Which tooltip parts are hidden; the stand-in hides none. */
public final class TooltipDisplay {
    public static final TooltipDisplay DEFAULT = new TooltipDisplay();

    private TooltipDisplay() {}
}
