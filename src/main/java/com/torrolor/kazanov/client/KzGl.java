package com.torrolor.kazanov.client;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.MeshData;
import com.mojang.renderpearl.api.vertex.VertexFormat;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;

import org.joml.Matrix4f;
import org.joml.Matrix4fc;
import org.joml.Vector4f;

/**
 * The function-style draw layer. You SET STATE, then DRAW.
 * Two ways to draw:
 * <ul>
 *   <li><b>Every frame</b> — {@code draw(mesh)} or {@code draw(type, mesh)}. It uploads
 *       the mesh, draws it that frame and closes it.</li>
 *   <li><b>Uploaded once</b> — {@code KzGl.Vbo.of(mesh)}. Upload it once and call
 *       {@code draw(matrices, shader)} every frame after.</li>
 * </ul>
 * Every {@code KzTypes.*} material is a {@link Type} drawn here.
 */
public final class KzGl {

    private KzGl() {
    }

    /**
     * Ordinals fill the low two bits of the pipeline key in pipe(), so Sh can hold at most four
     * values.
     */
    public enum Sh {PC, PTC, PIECE}

    private static boolean blend;       // off — a face is opaque unless it asks to see through
    private static boolean add;         // default blend: translucent
    private static boolean depthTest = true;
    private static boolean depthWrite = true;
    // culling is ON by default.
    private static boolean cull = true;
    /**
     * Late mode. Every draw's model-view is scaled by lateNear, or by lateFar when it is
     * depth-tested, and the draw is always depth-tested.
     */
    private static boolean late;
    /**
     * These scales apply until the first lateBegin. lateBegin always keeps lateFar at twice
     * lateNear.
     */
    private static float lateNear = 1f;
    private static float lateFar = 2f;
    private static Sh shader = Sh.PC;
    /**
     * The texture a TEXTURED draw uses, by sampler unit: 0 = Sampler0,
     * 1 = Sampler1 of the piece shader (setShaderTexture). last one set wins.
     */
    private static final Identifier[] TEX = new Identifier[2];
    /** a GpuTextureView the caller set directly — wins over TEX[1] until setShaderTexture(1, ...). */
    private static com.mojang.renderpearl.api.textures.GpuTextureView tex1View;
    private static com.mojang.renderpearl.api.textures.GpuSampler tex1Sampler;
    private static final Vector4f COLOR = new Vector4f(1, 1, 1, 1);
    private static final Matrix4f MV = new Matrix4f();
    /** piece id (-1 = none) and EDGE colour, written into the KzPiece uniform block; FOG is the frame's fog colour. */
    private static float pieceId = -1f;
    private static final Vector4f EDGE = new Vector4f(1f, 0.5f, 0.1f, 0f);
    private static final Vector4f FOG = new Vector4f(0f, 0f, 0f, 1f);
    private static final Matrix4f PROJ = new Matrix4f();
    /** textures sampled LINEAR instead of with their own sampler. */
    private static final java.util.Set<Identifier> SMOOTH = new java.util.HashSet<>();

    /** the fog colour captured in frame(). */
    public static float[] fogColor() {
        return new float[]{FOG.x, FOG.y, FOG.z, FOG.w};
    }

    /**
     * Only PIECE draws read these. frame() resets the id to -1 and the edge alpha to 0.
     */
    public static void pieceUniforms(float id, float r, float g, float b, float a) {
        pieceId = id;
        EDGE.set(r, g, b, a);
    }


    /** blending on: translucent, or additive after blendAdd. */
    public static void enableBlend() {
        blend = true;
    }

    public static void disableBlend() {
        blend = false;
    }

    /** ADDING blend — brightens what is behind it. needs enableBlend. */
    public static void blendAdd() {
        add = true;
    }

    /** back to see-through blend. the default. */
    public static void defaultBlendFunc() {
        add = false;
    }

    /** false = write nothing to depth. */
    public static void depthMask(boolean write) {
        depthWrite = write;
    }

    /** on (the default): hidden behind anything nearer. off: drawn over everything. */
    public static void enableDepthTest() {
        depthTest = true;
    }

    public static void disableDepthTest() {
        depthTest = false;
    }

    /** back faces are culled (the default). */
    public static void enableCull() {
        cull = true;
    }

    public static void disableCull() {
        cull = false;
    }

    /** the shader for textured meshes; a POSITION_COLOR mesh always draws with PC. */
    public static void setShader(Sh s) {
        shader = s;
    }

    /** the image a TEXTURED draw samples: unit 0 = Sampler0, unit 1 = Sampler1 of the piece shader. */
    public static void setShaderTexture(int unit, Identifier tex) {
        // unit must be 0 or 1. Any other value throws ArrayIndexOutOfBoundsException.
        TEX[unit] = tex;
        if (unit == 1) tex1View = null;     // a by-name pick replaces a directly-set view
    }

    /** sets Sampler1 of the piece shader directly, replacing the by-name pick. */
    public static void setShaderTexture1(com.mojang.renderpearl.api.textures.GpuTextureView view,
                                         com.mojang.renderpearl.api.textures.GpuSampler sampler) {
        // TEX[1] is cleared here, so a null view makes piece draws fall back to MISSING, not to an
        // earlier by-name pick.
        TEX[1] = null;
        tex1View = view;
        tex1Sampler = sampler;
    }

    /** sample this texture LINEAR. forever after. */
    public static void smooth(Identifier tex) {
        // The set is keyed by texture id and never shrinks. It therefore affects every later draw
        // of that texture by any material, not just the one that asked.
        SMOOTH.add(tex);
    }

    /** the tint multiplied into every draw. reset to white each frame. */
    public static void setShaderColor(float r, float g, float b, float a) {
        // Plain draws and Vbo draws are multiplied by this colour. Type draws ignore it and use
        // ONE.
        COLOR.set(r, g, b, a);
    }

    /** a BufferBuilder writing into the shared byte buffer. */
    public static com.mojang.blaze3d.vertex.BufferBuilder begin(
            com.mojang.renderpearl.api.pipeline.PrimitiveTopology mode,
            com.mojang.renderpearl.api.vertex.VertexFormat format) {
        // Every builder returned here writes into the one shared BYTES buffer.
        return new com.mojang.blaze3d.vertex.BufferBuilder(BYTES, mode, format);
    }

    /** pose the next draw: the matrix is copied. */
    public static void setModelView(Matrix4fc m) {
        MV.set(m);
    }

    /** a COPY of the current model-view. */
    public static Matrix4f modelView() {
        return new Matrix4f(MV);
    }

    /** the projection captured in frame(), like MV. */
    public static Matrix4f proj() {
        return new Matrix4f(PROJ);
    }


    /**
     * clear ONLY the depth of the main render target. does nothing in late mode.
     */
    public static void clearDepth() {
        if (late) return;
        com.mojang.blaze3d.pipeline.RenderTarget rt =
                net.minecraft.client.Minecraft.getInstance().gameRenderer.mainRenderTarget();
        // Clearing depth to 0 lets any fragment pass the GREATER_THAN_OR_EQUAL test the pipelines
        // use. Under that test, a larger depth value counts as nearer.
        com.mojang.blaze3d.systems.RenderSystem.getDevice()
                .createCommandEncoder().clearDepthTexture(rt.getDepthTexture(), 0d);
    }

    /**
     * clear colour AND depth of the main render target. does nothing in late mode.
     */
    public static void clearAll(float r, float g, float b, float a) {
        if (late) return;
        com.mojang.blaze3d.pipeline.RenderTarget rt =
                net.minecraft.client.Minecraft.getInstance().gameRenderer.mainRenderTarget();
        com.mojang.blaze3d.systems.RenderSystem.getDevice()
                .createCommandEncoder().clearColorAndDepthTextures(
                        rt.getColorTexture(), new Vector4f(r, g, b, a),
                        rt.getDepthTexture(), 0d);
    }

    public static boolean late() {
        return late;
    }

    /**
     * Resets the per-draw state at the start of a frame. Textures, tex1View, SMOOTH and late mode
     * carry over. A null s also keeps the previous FOG and PROJ.
     */
    public static void frame(net.minecraft.client.renderer.state.level.LevelRenderState s, Matrix4fc m) {
        if (s != null) {
            FOG.set(s.cameraRenderState.fogData.color);
            // the projection this frame is drawn with.
            PROJ.set(s.cameraRenderState.projectionMatrix);
        }
        MV.set(m);
        blend = false;
        add = false;
        depthTest = true;
        depthWrite = true;
        // culling resets to ON every frame — so a single-sided draw can never leak its
        // `false` into the next frame.
        cull = true;
        shader = Sh.PC;
        COLOR.set(1, 1, 1, 1);
        // textures persist between frames.
        pieceId = -1f;     // a draw that is not a piece face has no identity
        // Only the alpha of EDGE is zeroed, so its colour carries over between frames.
        EDGE.w = 0f;
    }

    /** the byte buffer every begin() writes into. */
    private static final com.mojang.blaze3d.vertex.ByteBufferBuilder BYTES =
            new com.mojang.blaze3d.vertex.ByteBufferBuilder(65536);

    /** POSITION_COLOR meshes draw with PC; any other format with the set shader, or PTC when that is PC. */
    private static Sh shaderFor(com.mojang.renderpearl.api.vertex.VertexFormat format) {
        // This is an identity comparison against the shared format constant.
        if (format == com.mojang.blaze3d.vertex.DefaultVertexFormat.POSITION_COLOR) return Sh.PC;
        // A textured format never gets PC, which has no sampler. A set PC becomes PTC, and PIECE
        // stays PIECE.
        return shader == Sh.PC ? Sh.PTC : shader;
    }

    /** draw one MeshData with the current state, then close it. */
    public static void draw(MeshData mesh) {
        if (mesh == null) return;
        try {
            // Blend code shared with the pipeline key: 0 none, 1 translucent, 2 additive, matching
            // NONE, TRANSLUCENT and ADD. Additive only counts while blending is on.
            int b = !blend ? 0 : add ? 2 : 1;
            drawMesh(shaderFor(mesh.drawState().format()), mesh, b, depthTest, depthWrite, cull, TEX[0], MV, COLOR);
        } finally {
            // The mesh is closed even when the draw throws, so callers must not reuse it.
            mesh.close();
        }
    }

    /** enter late mode: the scale grows with the render distance over {@code restrict}. */
    public static void lateBegin(float restrict) {
        // Render distance in chunks times 16 gives blocks, so 12 chunks is 192.
        float view = net.minecraft.client.Minecraft.getInstance().options.getEffectiveRenderDistance() * 16f;
        // Example: view 192 and restrict 64 give 192 × 1.3 / 64 = 3.9, so lateNear is 3.9 and
        // lateFar is 7.8. The floor of 1 keeps the scale from shrinking geometry. restrict must be
        // positive; with 0 the scale becomes infinite.
        lateNear = Math.max(1f, view * 1.3f / restrict);
        lateFar = lateNear * 2f;
        late = true;
    }

    public static void lateEnd() {
        late = false;
    }

    /** a mesh with its OWN buffer, uploaded once and drawn every frame after. */
    public static final class Vbo implements AutoCloseable {
        private final com.mojang.renderpearl.api.buffers.GpuBuffer buf;
        private final com.mojang.renderpearl.api.pipeline.PrimitiveTopology topo;
        private final int indexCount;
        private final com.mojang.renderpearl.api.vertex.VertexFormat format;

        private Vbo(com.mojang.renderpearl.api.buffers.GpuBuffer buf,
                    com.mojang.renderpearl.api.pipeline.PrimitiveTopology topo, int i,
                    com.mojang.renderpearl.api.vertex.VertexFormat format) {
            this.buf = buf;
            this.topo = topo;
            indexCount = i;
            this.format = format;
        }

        /** {@code Vbo spell = Vbo.of(mesh);} — upload the mesh ONCE. */
        public static Vbo of(MeshData mesh) {
            try {
                MeshData.DrawState d = mesh.drawState();
                com.mojang.renderpearl.api.buffers.GpuBuffer b = com.mojang.blaze3d.systems.RenderSystem.getDevice()
                        .createBuffer(() -> "Kazanov (made once)", 32, mesh.vertexBuffer());
                // Only topology, index count and format are kept. Indices come from the sequential
                // buffer at draw time.
                return new Vbo(b, d.primitiveTopology(), d.indexCount(), d.format());
            } finally {
                // The mesh is closed even when the upload throws, so the MeshData is spent either
                // way.
                mesh.close();       // the MeshData is spent.
            }
        }

        /** draw it with the current state and the given model-view. a POSITION_COLOR buffer always draws with PC. */
        public void draw(Matrix4fc mv, Sh sh) {
            // Blend state is read at draw time, not when the Vbo was made.
            int b = !blend ? 0 : add ? 2 : 1;
            // Unlike draw(mesh), there is no PC-to-PTC swap here, so a textured Vbo needs PTC or
            // PIECE passed explicitly.
            if (format == com.mojang.blaze3d.vertex.DefaultVertexFormat.POSITION_COLOR) sh = Sh.PC;
            drawBuffer(sh, buf, topo, indexCount, b, depthTest, depthWrite, cull, TEX[0], mv, COLOR);
        }

        @Override
        public void close() {
            // The Vbo owns only this GPU buffer. Its pipeline stays cached in PIPES.
            buf.close();
        }
    }

    public static void draw(Type type, MeshData mesh) {
        if (mesh == null) return;
        try {
            // Adding to SMOOTH is permanent. After this, any draw of the same texture samples
            // LINEAR, including materials declared with linear false.
            if (type.linear() && type.tex() != null) KzGl.smooth(type.tex());
            // The Type's flags replace the set blend, depth, cull and colour. MV, late mode and
            // the piece uniforms still come from the current state.
            drawMesh(type.shader(), mesh, type.blend(), type.depthTest(), type.depthWrite(), type.cull(),
                    type.tex(), MV, ONE);
        } finally {
            mesh.close();
        }
    }

    /** white: a Type draw takes its own flags and is never tinted by the set colour. */
    private static final Vector4f ONE = new Vector4f(1, 1, 1, 1);

    /** uploads the mesh into a transient vertex buffer and draws it. */
    private static void drawMesh(Sh sh, MeshData mesh, int b, boolean dt, boolean dw, boolean cl,
                                 Identifier tex0, Matrix4fc mv, Vector4f color) {
        MeshData.DrawState d = mesh.drawState();
        // An empty mesh allocates no GPU buffer.
        if (d.vertexCount() == 0) return;   // nothing to draw
        com.mojang.renderpearl.api.buffers.GpuBuffer vb = com.mojang.blaze3d.systems.RenderSystem.getDevice()
                .createBuffer(() -> "Kazanov", 32, mesh.vertexBuffer());
        try {
            drawBuffer(sh, vb, d.primitiveTopology(), d.indexCount(), b, dt, dw, cl, tex0, mv, color);
        } finally {
            // The per-draw buffer is closed even when the draw throws.
            vb.close();     // transient
        }
    }

    /**
     * OUR pipeline draws EVERY object.
     * One pipeline per state, built once on first use and kept for good.
     */
    static void drawBuffer(Sh sh, com.mojang.renderpearl.api.buffers.GpuBuffer vb,
                           com.mojang.renderpearl.api.pipeline.PrimitiveTopology topo, int indexCount,
                           int b, boolean dt, boolean dw, boolean cl, Identifier tex0,
                           Matrix4fc mv, Vector4f color) {
        // Zero indices means nothing to draw. This also covers an empty Vbo.
        if (indexCount <= 0) return;

        // LATE: scale the model-view (far scale when depth-tested, near otherwise) and always depth-test.
        if (late) {
            // This computes scale × mv, so the scaling happens in view space after the model-view.
            // Under a perspective projection the screen position stays the same and only the depth
            // moves. Depth-tested draws are pushed twice as far as the others.
            mv = new Matrix4f().scale(dt ? lateFar : lateNear).mul(mv);
            // In late mode even a draw that asked for no depth test is tested.
            dt = true;
        }

        // the pipeline knows nothing about the format — the shader picks the vertex layout.
        com.mojang.renderpearl.api.pipeline.RenderPipeline pipeline = pipe(sh, topo, b, dt, dw, cl);

        com.mojang.blaze3d.systems.RenderSystem.AutoStorageIndexBuffer seq =
                com.mojang.blaze3d.systems.RenderSystem.getSequentialBuffer(topo);
        // Indices come from the shared sequential buffer for this topology, sized to indexCount.
        // Meshes need no index data of their own.
        com.mojang.renderpearl.api.buffers.GpuBuffer ib = seq.getBuffer(indexCount);
        var du = com.mojang.blaze3d.systems.RenderSystem.getDynamicUniforms();
        // Copies are passed, so later changes to MV or COLOR do not reach this draw.
        com.mojang.renderpearl.api.buffers.GpuBufferSlice dyn =
                du.writeTransform(new Matrix4f(mv), new Vector4f(color));

        // the KzPiece uniform block: EDGE, then the piece id. only the piece shader binds it.
        com.mojang.renderpearl.api.buffers.GpuBuffer info = null;
        if (sh == Sh.PIECE) {
            // Layout: EDGE as a vec4 in bytes 0–15, pieceId in bytes 16–19. Absolute puts leave
            // the position at 0, so the whole 32-byte block reaches createBuffer.
            java.nio.ByteBuffer ub = org.lwjgl.system.MemoryUtil.memAlloc(32);
            try {
                ub.putFloat(0, EDGE.x).putFloat(4, EDGE.y).putFloat(8, EDGE.z).putFloat(12, EDGE.w)
                        .putFloat(16, pieceId);
                info = com.mojang.blaze3d.systems.RenderSystem.getDevice().createBuffer(
                        () -> "Kazanov piece", 128, ub);
            } finally {
                // The memory is freed even when createBuffer throws.
                org.lwjgl.system.MemoryUtil.memFree(ub);
            }
        }

        // PC has no sampler. a textured draw with no texture samples MISSING.
        com.mojang.renderpearl.api.textures.GpuTextureView v0 = null, v1 = null;
        com.mojang.renderpearl.api.textures.GpuSampler s0 = null, s1 = null;
        if (sh != Sh.PC) {
            // With no texture set, MISSING is sampled rather than leaving Sampler0 unbound.
            Identifier id = tex0 != null ? tex0 : MISSING;
            net.minecraft.client.renderer.texture.AbstractTexture t =
                    net.minecraft.client.Minecraft.getInstance().getTextureManager().getTexture(id);
            v0 = t.getTextureView();
            // SMOOTH picks LINEAR only for Sampler0.
            s0 = sampler(id, t);
        }
        if (sh == Sh.PIECE) {
            if (tex1View != null) {
                // A directly set view is used with the sampler given alongside it.
                v1 = tex1View;
                s1 = tex1Sampler;
            } else {
                // by name: sampled NEAREST, clamped to the edge.
                Identifier id = TEX[1] != null ? TEX[1] : MISSING;
                net.minecraft.client.renderer.texture.AbstractTexture t =
                        net.minecraft.client.Minecraft.getInstance().getTextureManager().getTexture(id);
                v1 = t.getTextureView();
                // The by-name Sampler1 ignores SMOOTH.
                s1 = com.mojang.blaze3d.systems.RenderSystem.getSamplerCache()
                        .getClampToEdge(com.mojang.renderpearl.api.textures.FilterMode.NEAREST);
            }
        }

        com.mojang.renderpearl.api.pipeline.CompiledRenderPipeline cp =
                com.mojang.blaze3d.systems.RenderSystem.getCompiledPipeline(pipeline);
        com.mojang.blaze3d.pipeline.RenderTarget rt =
                net.minecraft.client.Minecraft.getInstance().gameRenderer.mainRenderTarget();
        // Each draw opens its own pass on the main render target. The empty clear values keep what
        // is already drawn.
        try (com.mojang.renderpearl.api.commands.RenderPass pass =
                     com.mojang.blaze3d.systems.RenderSystem.getDevice().createCommandEncoder()
                     .createRenderPass(() -> "Kazanov",
                             rt.getColorTextureView(), java.util.Optional.empty(),
                             rt.getDepthTextureView(), java.util.OptionalDouble.empty())) {
            com.mojang.blaze3d.systems.RenderSystem.bindDefaultUniforms(pass);
            pass.setPipeline(cp);
            pass.setUniform("DynamicTransforms", dyn);
            // PC binds no Sampler0, so v0 stays null for PC.
            if (v0 != null) pass.setUniform("Sampler0", v0, s0);
            if (sh == Sh.PIECE) {
                pass.setUniform("Sampler1", v1, s1);
                // Only the PIECE pipeline declares the KzPiece bind group, so only its pass
                // receives the block.
                pass.setUniform("KzPiece", info);
            }
            pass.setVertexBuffer(0, vb.slice());
            pass.setIndexBuffer(ib, seq.type());
            pass.drawIndexed(indexCount, 1, 0, 0, 0);
        } finally {
            // The piece uniform buffer lives for this one draw only.
            if (info != null) info.close();
        }
    }

    /** the bind group of the KzPiece uniform block. */
    private static final com.mojang.renderpearl.api.pipeline.BindGroupLayout PIECE_INFO =
            com.mojang.renderpearl.api.pipeline.BindGroupLayout.builder()
                    .withUniform("KzPiece", com.mojang.renderpearl.api.pipeline.UniformType.UNIFORM_BUFFER)
                    .build();
    /** our pipelines. keyed by state, built once for the whole run. */
    private static final Map<Integer, com.mojang.renderpearl.api.pipeline.RenderPipeline> PIPES = new HashMap<>();

    private static com.mojang.renderpearl.api.pipeline.RenderPipeline pipe(Sh sh,
            com.mojang.renderpearl.api.pipeline.PrimitiveTopology topo, int b, boolean dt, boolean dw, boolean cl) {
        // Bits: sh 0–1, topology 2–6, blend 7–8, depth test 9, depth write 10, cull 11. Topology
        // ordinals must stay below 32 and b below 4, or keys collide. Example: PIECE (2), topology
        // ordinal 0, additive, depth test, no depth write, cull gives 2 | 256 | 512 | 2048 = 2818,
        // so the location is pipeline/kz_b02.
        int key = sh.ordinal() | topo.ordinal() << 2 | b << 7
                | (dt ? 1 << 9 : 0) | (dw ? 1 << 10 : 0) | (cl ? 1 << 11 : 0);
        // Nothing is evicted, so at most one pipeline is built per distinct key.
        return PIPES.computeIfAbsent(key, k -> {
            // The location is derived from the key, so every state gets its own pipeline name.
            com.mojang.renderpearl.api.pipeline.RenderPipeline.Builder bb =
                    com.mojang.renderpearl.api.pipeline.RenderPipeline.builder(net.minecraft.client.renderer.RenderPipelines.GLOBALS_SNIPPET)
                            .withBindGroupLayout(net.minecraft.client.renderer.BindGroupLayouts.PROJECTION)
                            .withBindGroupLayout(net.minecraft.client.renderer.BindGroupLayouts.DYNAMIC_TRANSFORMS)
                            .withLocation(com.torrolor.kazanov.AosoKazanov.id("pipeline/kz_" + Integer.toHexString(k)))
                            .withPrimitiveTopology(topo)
                            .withCull(cl)
                            .withColorTargetState(b == 0 ? com.mojang.renderpearl.api.pipeline.ColorTargetState.DEFAULT
                                    : new com.mojang.renderpearl.api.pipeline.ColorTargetState(
                                    b == 2 ? com.mojang.renderpearl.api.pipeline.BlendFunction.LIGHTNING
                                            : com.mojang.renderpearl.api.pipeline.BlendFunction.TRANSLUCENT))
                            .withDepthStencilState(new com.mojang.renderpearl.api.pipeline.DepthStencilState(
                                    dt ? com.mojang.renderpearl.api.pipeline.CompareOp.GREATER_THAN_OR_EQUAL
                                            : com.mojang.renderpearl.api.pipeline.CompareOp.ALWAYS_PASS,
                                    dw));
            // A new Sh needs its own case here, or its pipeline gets no shaders and no vertex
            // binding.
            switch (sh) {
                case PC -> bb.withVertexShader("core/position_color")
                        .withFragmentShader("core/position_color")
                        .withVertexBinding(0, com.mojang.blaze3d.vertex.DefaultVertexFormat.POSITION_COLOR);
                case PTC -> bb.withVertexShader("core/position_tex_color")
                        .withFragmentShader("core/position_tex_color")
                        .withBindGroupLayout(net.minecraft.client.renderer.BindGroupLayouts.SAMPLER0)
                        .withVertexBinding(0, com.mojang.blaze3d.vertex.DefaultVertexFormat.POSITION_TEX_COLOR);
                // PIECE uses the POSITION_TEX_COLOR layout and adds Sampler1 plus the KzPiece
                // block.
                case PIECE -> bb.withVertexShader(com.torrolor.kazanov.AosoKazanov.id("core/kz_piece"))
                        .withFragmentShader(com.torrolor.kazanov.AosoKazanov.id("core/kz_piece"))
                        .withBindGroupLayout(net.minecraft.client.renderer.BindGroupLayouts.SAMPLER0_SAMPLER1)
                        .withBindGroupLayout(PIECE_INFO)
                        .withVertexBinding(0, com.mojang.blaze3d.vertex.DefaultVertexFormat.POSITION_TEX_COLOR);
            }
            return bb.build();
        });
    }

    /** only Sampler0 goes linear; Sampler1 keeps the sampler it was given. */
    private static com.mojang.renderpearl.api.textures.GpuSampler sampler(Identifier tex,
            net.minecraft.client.renderer.texture.AbstractTexture t) {
        // The check is keyed by texture id, so the choice holds however the texture is drawn.
        return SMOOTH.contains(tex)
                ? com.mojang.blaze3d.systems.RenderSystem.getSamplerCache()
                        .getRepeat(com.mojang.renderpearl.api.textures.FilterMode.LINEAR)
                : t.getSampler();
    }

    /** the fallback texture: even an untextured draw samples a valid texture. */
    private static final Identifier MISSING = Identifier.withDefaultNamespace("missingno");

    /** the blend modes a Type takes. */
    public static final int NONE = 0, TRANSLUCENT = 1, ADD = 2;

    /**
     * A fixed draw state: shader, topology, blend, depth test, depth write, cull,
     * texture, linear sampling.
     *
     * <pre>
     * public static final KzGl.Type SIGIL = new KzGl.Type(
     *     "sigil", KzGl.Sh.PC, QUADS, KzGl.ADD, true, false, false, null, false);
     * </pre>
     */
    public record Type(String name, Sh shader, com.mojang.renderpearl.api.pipeline.PrimitiveTopology topo, int blend,
                       boolean depthTest, boolean depthWrite, boolean cull, Identifier tex, boolean linear) {
        public VertexFormat format() {
            // PIECE also maps to POSITION_TEX_COLOR, the layout its pipeline binds.
            return shader == Sh.PC ? DefaultVertexFormat.POSITION_COLOR : DefaultVertexFormat.POSITION_TEX_COLOR;
        }
    }

}
