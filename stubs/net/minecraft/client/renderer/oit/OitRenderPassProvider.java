// Stand-in for Minecraft's OitRenderPassProvider: the host is not available here.
package net.minecraft.client.renderer.oit;

/** Opens the render passes of the transparency stages. */
public interface OitRenderPassProvider {
    /** What a stage's pass is opened with. */
    record Parameters(OitStage stage) {
    }
}
