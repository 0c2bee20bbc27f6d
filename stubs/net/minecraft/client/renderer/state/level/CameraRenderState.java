// Stand-in for Minecraft's CameraRenderState: the host is not available here.
package net.minecraft.client.renderer.state.level;

import net.minecraft.client.renderer.fog.FogData;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

/** The camera as captured for one frame. */
public class CameraRenderState {
    public Vec3 pos = Vec3.ZERO;
    public final Matrix4f projectionMatrix = new Matrix4f();
    public final FogData fogData = new FogData();
}
