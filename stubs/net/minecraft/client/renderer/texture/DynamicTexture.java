// Stand-in for Minecraft's DynamicTexture: the host is not available here.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;

import java.util.function.Supplier;

/** A texture made from an image held in memory. */
public class DynamicTexture extends AbstractTexture {
    public DynamicTexture(Supplier<String> label, NativeImage pixels) {
        create(label.get(), pixels.getWidth(), pixels.getHeight());
    }
}
