package com.torrolor.kazanov.mixin;

import com.torrolor.kazanov.client.LateSky;
import com.mojang.blaze3d.systems.RenderSystem;

import org.lwjgl.opengl.GL11;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

// while LateSky.active is set, the sky's depth state changes are turned into depth range changes
// that keep it confined behind the world
@Mixin(value = RenderSystem.class, remap = false)
public abstract class RenderSystemLateMixin {

    // turning the depth test off is replaced by moving into the near range
    @Inject(method = "disableDepthTest", at = @At("HEAD"), cancellable = true, remap = false)
    private static void aosokz$lateNoTest(CallbackInfo ci) {
        if (LateSky.active) {
            // Same values as LateSky.NEAR_LO and NEAR_HI: in front of the far range but behind
            // world depths below 0.99993, so untested parts cover only earlier sky.
            GL11.glDepthRange(0.99993, 0.99996);
            ci.cancel();
        }
    }

    @Inject(method = "enableDepthTest", at = @At("HEAD"), remap = false)
    private static void aosokz$lateTest(CallbackInfo ci) {
        if (LateSky.active) GL11.glDepthRange(0.99996, 1.0);
    }

    // any depth function but LEQUAL is dropped; ALWAYS moves drawing into the near range
    @Inject(method = "depthFunc", at = @At("HEAD"), cancellable = true, remap = false)
    private static void aosokz$lateFunc(int func, CallbackInfo ci) {
        if (!LateSky.active) return;
        if (func == GL11.GL_LEQUAL) return;
        if (func == GL11.GL_ALWAYS) GL11.glDepthRange(LateSky.NEAR_LO, LateSky.NEAR_HI);
        // ALWAYS stays tested as LEQUAL inside the near range; any other function is dropped and
        // the current one is kept.
        ci.cancel();
    }

    // the depth buffer is not cleared while inside the sky pass
    @ModifyVariable(method = "clear", at = @At("HEAD"), argsOnly = true, ordinal = 0, remap = false)
    private static int aosokz$lateClear(int mask) {
        if (!LateSky.active) return mask;
        // Other clear bits still pass; a depth-only clear becomes a mask of zero.
        return mask & ~GL11.GL_DEPTH_BUFFER_BIT;
    }

}
