// Stand-in for Minecraft's Options: the host is not available here. Fixed defaults.
package net.minecraft.client;

public class Options {
    private CameraType cameraType = CameraType.FIRST_PERSON;
    /** Render distance in chunks. */
    public int renderDistance = 12;
    public float fov = 70f;

    public CameraType getCameraType() {
        return cameraType;
    }

    public void setCameraType(CameraType type) {
        cameraType = type;
    }

    public int getEffectiveRenderDistance() {
        return renderDistance;
    }

    public CloudStatus getCloudsType() {
        return CloudStatus.FANCY;
    }
}
