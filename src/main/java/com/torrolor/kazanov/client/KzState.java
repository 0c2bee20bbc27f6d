/*
 * Extends the humanoid render state with a public, mutable entity reference and five public float
 * fields.
 */
package com.torrolor.kazanov.client;

import net.minecraft.client.renderer.entity.state.HumanoidRenderState;

public class KzState extends HumanoidRenderState {

    public com.torrolor.kazanov.entity.KazanovEntity entity;
    public float limbSwing, limbAmount, netHeadYaw, headPitch, attack;
}
