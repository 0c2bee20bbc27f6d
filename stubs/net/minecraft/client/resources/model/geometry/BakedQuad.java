// Stand-in for Minecraft's BakedQuad: the host is not available here.
package net.minecraft.client.resources.model.geometry;

import javax.annotation.Nullable;

import net.minecraft.core.Direction;

import org.joml.Vector3fc;

/** One baked face: four corners (block units), their packed uvs, its facing and material. */
public record BakedQuad(Vector3fc position0, Vector3fc position1, Vector3fc position2, Vector3fc position3,
                        long packedUV0, long packedUV1, long packedUV2, long packedUV3,
                        @Nullable Direction direction, MaterialInfo materialInfo) {

    public Vector3fc position(int i) {
        return switch (i) {
            case 0 -> position0;
            case 1 -> position1;
            case 2 -> position2;
            case 3 -> position3;
            default -> throw new IndexOutOfBoundsException(i);
        };
    }

    public long packedUV(int i) {
        return switch (i) {
            case 0 -> packedUV0;
            case 1 -> packedUV1;
            case 2 -> packedUV2;
            case 3 -> packedUV3;
            default -> throw new IndexOutOfBoundsException(i);
        };
    }

    /** How the face is shaded: its tint layer (-1 for none). */
    public record MaterialInfo(int tintIndex) {
        public boolean isTinted() {
            return tintIndex != -1;
        }
    }
}
