// Stand-in for Minecraft's RenderType: the host is not available here.
package net.minecraft.client.renderer.rendertype;

/** A named draw setup; submissions are batched per render type. */
public final class RenderType {
    private final String name;
    private final RenderSetup setup;

    private RenderType(String name, RenderSetup setup) {
        this.name = name;
        this.setup = setup;
    }

    public static RenderType create(String name, RenderSetup setup) {
        return new RenderType(name, setup);
    }

    @Override
    public String toString() {
        return "RenderType[" + name + ":" + setup.pipeline.getLocation() + " " + setup.textures + "]";
    }
}
