// Stand-in for NeoForge's RenderLevelStageEvent: the host is not available here.
package net.neoforged.neoforge.client.event;

import net.minecraft.client.renderer.state.level.LevelRenderState;
import net.neoforged.bus.api.Event;

import org.joml.Matrix4f;

public abstract class RenderLevelStageEvent extends Event {
    private final LevelRenderState levelRenderState;
    private final Matrix4f modelViewMatrix;

    protected RenderLevelStageEvent(LevelRenderState levelRenderState, Matrix4f modelViewMatrix) {
        this.levelRenderState = levelRenderState;
        this.modelViewMatrix = modelViewMatrix;
    }

    public LevelRenderState getLevelRenderState() {
        return levelRenderState;
    }

    public Matrix4f getModelViewMatrix() {
        return modelViewMatrix;
    }

    /** After the sky is drawn. */
    public static class AfterSky extends RenderLevelStageEvent {
        public AfterSky(LevelRenderState levelRenderState, Matrix4f modelViewMatrix) {
            super(levelRenderState, modelViewMatrix);
        }
    }

    /** After everything of the level is drawn, before the hand and the GUI. */
    public static class AfterLevel extends RenderLevelStageEvent {
        public AfterLevel(LevelRenderState levelRenderState, Matrix4f modelViewMatrix) {
            super(levelRenderState, modelViewMatrix);
        }
    }
}
