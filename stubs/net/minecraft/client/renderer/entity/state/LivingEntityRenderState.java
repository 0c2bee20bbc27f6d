// Stand-in for Minecraft's LivingEntityRenderState: the host is not available here.
package net.minecraft.client.renderer.entity.state;

/** Living-entity extras: body yaw, head look (yRot relative to the body, xRot pitch, degrees), walk. */
public class LivingEntityRenderState extends EntityRenderState {
    public float bodyRot;
    public float yRot;
    public float xRot;
    public float walkAnimationPos;
    public float walkAnimationSpeed;
    public boolean hasRedOverlay;
}
