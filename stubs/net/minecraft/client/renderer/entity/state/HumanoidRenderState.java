// Stand-in for Minecraft's HumanoidRenderState: the host is not available here.
package net.minecraft.client.renderer.entity.state;

/** Render state of humanoid models. */
public class HumanoidRenderState extends LivingEntityRenderState {
}
