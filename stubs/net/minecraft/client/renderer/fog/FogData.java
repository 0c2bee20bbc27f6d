// Stand-in for Minecraft's FogData: the host is not available here.
package net.minecraft.client.renderer.fog;

import org.joml.Vector4f;

/** The frame's fog: colour (rgba). */
public class FogData {
    public final Vector4f color = new Vector4f(0f, 0f, 0f, 1f);
}
