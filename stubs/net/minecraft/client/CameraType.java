// Stand-in for Minecraft's CameraType: the host is not available here.
package net.minecraft.client;

public enum CameraType {
    FIRST_PERSON
}
