// Stand-in for Minecraft's EntityDataSerializers: the host is not available here.
package net.minecraft.network.syncher;

import org.joml.Vector3f;
import org.joml.Vector3fc;

public final class EntityDataSerializers {
    private EntityDataSerializers() {}

    /**
     * These serializers carry only copy, without the stream codec that Minecraft's serializers
     * also hold.
     */
    public static final EntityDataSerializer<Byte> BYTE = v -> v;
    public static final EntityDataSerializer<Integer> INT = v -> v;
    public static final EntityDataSerializer<Float> FLOAT = v -> v;
    public static final EntityDataSerializer<Boolean> BOOLEAN = v -> v;
    public static final EntityDataSerializer<Vector3fc> VECTOR3 = v -> new Vector3f(v);
}
