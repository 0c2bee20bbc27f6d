// Stand-in for Minecraft's Prediction: the host is not available here.
package net.minecraft.util;

/** Whether an action is also predicted on the client; the mod only drops items server-side. */
public enum Prediction {
    SERVER_ONLY
}
