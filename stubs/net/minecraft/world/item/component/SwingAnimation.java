// Stand-in for Minecraft's SwingAnimation: the host is not available here.
package net.minecraft.world.item.component;

/** How an arm swing plays: its length in ticks. */
public record SwingAnimation(int duration) {
    public static final SwingAnimation DEFAULT = new SwingAnimation(6);
}
