// Stand-in for Minecraft's EntityRenderState: the host is not available here.
package net.minecraft.client.renderer.entity.state;

/** What an entity renderer copied off its entity for one frame. */
public class EntityRenderState {
    public double x, y, z;
    public float ageInTicks;
    public float partialTick;
    public int lightCoords = 0xF000F0;
}
