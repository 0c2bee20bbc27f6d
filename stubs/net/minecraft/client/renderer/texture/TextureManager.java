// Stand-in for Minecraft's TextureManager: the host is not available here.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;

import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import net.minecraft.resources.Identifier;

/**
 * The client's textures by id. An unregistered id is loaded from {@code assets/<ns>/<path>}
 * on the classpath; a missing or unreadable file prints a warning and gets the missing texture.
 */
public class TextureManager {
    public static final Identifier MISSING = Identifier.withDefaultNamespace("missingno");
    private final Map<Identifier, AbstractTexture> textures = new HashMap<>();

    public TextureManager() {
        NativeImage m = new NativeImage(16, 16, false);
        for (int y = 0; y < 16; y++)
            for (int x = 0; x < 16; x++) m.setPixel(x, y, (x < 8) == (y < 8) ? 0xFFF800F8 : 0xFF000000);
        textures.put(MISSING, new DynamicTexture(() -> "Missing texture", m));
        textures.put(TextureAtlas.LOCATION_BLOCKS, new TextureAtlas(TextureAtlas.LOCATION_BLOCKS, 1024, 1024));
    }

    public void register(Identifier id, AbstractTexture texture) {
        AbstractTexture old = textures.put(id, texture);
        if (old != null && old != texture) old.close();
    }

    public AbstractTexture getTexture(Identifier id) {
        AbstractTexture t = textures.get(id);
        if (t == null) {
            t = load(id);
            textures.put(id, t);
        }
        return t;
    }

    private AbstractTexture load(Identifier id) {
        String path = "assets/" + id.getNamespace() + "/" + id.getPath();
        // Reads straight from the classpath under assets/, unlike the game, which loads textures
        // through its resource manager and so sees resource packs.
        try (InputStream in = TextureManager.class.getClassLoader().getResourceAsStream(path)) {
            BufferedImage img = in == null ? null : ImageIO.read(in);
            if (img != null) {
                NativeImage n = new NativeImage(img.getWidth(), img.getHeight(), false);
                for (int y = 0; y < img.getHeight(); y++)
                    for (int x = 0; x < img.getWidth(); x++) {
                        int argb = img.getRGB(x, y);
                        n.setPixel(x, y, argb);
                    }
                return new DynamicTexture(id::toString, n);
            }
            System.out.println("[TextureManager] WARN: missing texture " + id + " (" + path + ")");
        } catch (Exception e) {
            System.out.println("[TextureManager] WARN: failed to load texture " + id + ": " + e);
        }
        return textures.get(MISSING);
    }
}
