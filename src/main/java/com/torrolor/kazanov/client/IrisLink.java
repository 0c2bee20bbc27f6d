/*
 * Connects pipelines and frame queries to Iris through reflection alone, so this code loads
 * whether or not Iris is present. asEyes hands a pipeline to assign, which tries an internal
 * pipeline table first and falls back to the public v0 API. A fallback failure whose cause is
 * anything other than IllegalStateException sets broken, after which assign returns at once.
 * shadowPass and packInUse each resolve their Iris method on the first call and cache a
 * BooleanSupplier. Their looked flags keep that lookup to a single attempt, even when it fails.
 */
package com.torrolor.kazanov.client;

import com.mojang.logging.LogUtils;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;

import net.neoforged.fml.ModList;

import org.slf4j.Logger;

/**
 * Optional link to Iris, reached only through reflection. Without Iris every call is a no-op.
 */
public final class IrisLink {

    private static final Logger LOG = LogUtils.getLogger();
    /**
     * Set only by fallback failures and never cleared.
     */
    private static boolean broken;
    private static BooleanSupplier shadowPass;
    /**
     * Set before the lookup, so a failed lookup is not retried; shadowPass then stays null and
     * answers false.
     */
    private static boolean shadowLooked;
    private static BooleanSupplier packInUse;
    private static boolean packLooked;

    private IrisLink() {}

    /** Tell Iris to draw this pipeline as entity eyes. */
    public static void asEyes(RenderPipeline pipeline) {
        assign(pipeline, "ENTITIES_EYES", "EMISSIVE_ENTITIES");
    }

    // Tries Iris's internal pipeline table first, then its public API.
    private static void assign(RenderPipeline pipeline, String key, String program) {
        // Whether Iris is loaded is checked on every call, before any reflection.
        if (broken || pipeline == null || !ModList.get().isLoaded("iris")) {
            return;
        }
        try {
            Class<?> keys = Class.forName("net.irisshaders.iris.pipeline.programs.ShaderKey");
            Class<?> table = Class.forName("net.irisshaders.iris.pipeline.IrisPipelines");
            table.getMethod("assignPipeline", RenderPipeline.class, keys)
                    .invoke(null, pipeline, constant(keys, key));
            LOG.info("[AOSO: Kazanov] Iris: {} is drawn as {} under shader packs", pipeline.getLocation(), key);
            return;
        } catch (InvocationTargetException e) {
            // A refusal with IllegalStateException ends the attempt quietly, without marking the link broken.
            if (e.getCause() instanceof IllegalStateException) {
                // Any other cause leaves this catch and continues to the public API below.
                return;
            }
        } catch (Throwable ignored) {
            // fall through to the public API
        }

        // The fallback passes the program name rather than the shader key.
        try {
            Class<?> api = Class.forName("net.irisshaders.iris.api.v0.IrisApi");
            Class<?> programs = Class.forName("net.irisshaders.iris.api.v0.IrisProgram");
            Object iris = api.getMethod("getInstance").invoke(null);
            api.getMethod("assignPipeline", RenderPipeline.class, programs)
                    .invoke(iris, pipeline, constant(programs, program));
            LOG.info("[AOSO: Kazanov] Iris: {} is drawn as the program {} under shader packs", pipeline.getLocation(), program);
        } catch (InvocationTargetException e) {
            // An IllegalStateException here leaves broken unset, so a later call tries both routes
            // again.
            if (!(e.getCause() instanceof IllegalStateException)) {
                broken = true;
                LOG.warn("[AOSO: Kazanov] Iris: could not tell it how to draw {}: {}",
                        pipeline.getLocation(), String.valueOf(e.getCause()));
            }
        } catch (Throwable t) {
            broken = true;
            LOG.warn("[AOSO: Kazanov] Iris: could not tell it how to draw {}: {}", pipeline.getLocation(), t.toString());
        }
    }

    /** Is Iris rendering its shadow pass right now? */
    public static boolean shadowPass() {
        if (!shadowLooked) {
            shadowLooked = true;
            if (ModList.get().isLoaded("iris")) {
                try {
                    // Looked up once; later calls only invoke the bound method.
                    Class<?> api = Class.forName("net.irisshaders.iris.api.v0.IrisApi");
                    Object iris = api.getMethod("getInstance").invoke(null);
                    Method asked = api.getMethod("isRenderingShadowPass");
                    // The lambda keeps the Iris instance fetched once. Invocation errors give
                    // false instead of propagating.
                    shadowPass = () -> {
                        try {
                            return (boolean) asked.invoke(iris);
                        } catch (ReflectiveOperationException | RuntimeException e) {
                            return false;
                        }
                    };
                } catch (Throwable t) {
                    LOG.warn("[AOSO: Kazanov] Iris: could not ask it about its shadow pass: {}", t.toString());
                }
            }
        }
        // The answer is false when Iris is absent or the lookup failed.
        return shadowPass != null && shadowPass.getAsBoolean();
    }

    /** Is an Iris shader pack in use? */
    public static boolean packInUse() {
        if (!packLooked) {
            packLooked = true;
            if (ModList.get().isLoaded("iris")) {
                try {
                    Class<?> api = Class.forName("net.irisshaders.iris.api.v0.IrisApi");
                    Object iris = api.getMethod("getInstance").invoke(null);
                    Method asked = api.getMethod("isShaderPackInUse");
                    // Same caching as shadowPass: the instance and method are bound once, and
                    // errors answer false.
                    packInUse = () -> {
                        try { return (boolean) asked.invoke(iris); }
                        catch (ReflectiveOperationException | RuntimeException e) { return false; }
                    };
                } catch (Throwable t) {
                    LOG.warn("[AOSO: Kazanov] Iris: could not ask it whether a shader pack is in use: {}", t.toString());
                }
            }
        }
        return packInUse != null && packInUse.getAsBoolean();
    }

    private static Object constant(Class<?> type, String name) {
        // asSubclass throws if the type is not an enum, and valueOf throws on an unknown name.
        // Both are caught by the handlers in assign.
        return Enum.valueOf(type.asSubclass(Enum.class), name);
    }
}
