package com.torrolor.kazanov.client;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.ByteBufferBuilder;
import com.mojang.blaze3d.vertex.MeshData;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Per-type vertex batches. Each type gets a {@link BufferBuilder} over a pooled
 * {@link ByteBufferBuilder}; once flushed or discarded, the bytes go back to the
 * spare pool for reuse.
 */
public final class KzBuf {

    /** Shared frame buffer. */
    public static final KzBuf FRAME = new KzBuf();

    /**
     * Insertion-ordered, so a full flush draws batches in the order their types were first
     * requested.
     */
    private final Map<KzGl.Type, BufferBuilder> open = new LinkedHashMap<>();
    private final Map<KzGl.Type, ByteBufferBuilder> bytes = new LinkedHashMap<>();
    private final List<ByteBufferBuilder> spare = new ArrayList<>();
    private static final KzBuf NOW = new KzBuf();
    /** Receives the frame buffer's geometry during the shadow pass. */
    private static final KzBuf SHADOW = new KzBuf();

    private final List<Runnable> jobs = new ArrayList<>();

    public static KzBuf now() { return NOW; }

    public VertexConsumer getBuffer(KzGl.Type t) {
        // Shadow pass: the shared frame buffer diverts its geometry to SHADOW.
        if (this == FRAME && IrisLink.shadowPass()) return SHADOW.getBuffer(t);
        BufferBuilder b = open.get(t);
        if (b == null) {
            ByteBufferBuilder bb = bytes.get(t);
            if (bb == null) {
                // The pool is reused last-in first-out; new buffers start at 1 << 14 = 16384
                // bytes.
                bb = spare.isEmpty() ? new ByteBufferBuilder(1 << 14) : spare.remove(spare.size() - 1);
                bytes.put(t, bb);
            }
            b = new BufferBuilder(bb, t.topo(), t.format());
            open.put(t, b);
        }
        return b;
    }

    /**
     * Queues a draw to run at the start of the next full flush. The frame buffer
     * drops it during the shadow pass.
     */
    public void later(Runnable r) {
        if (this == FRAME && IrisLink.shadowPass()) return;
        jobs.add(r);
    }

    /** Flush just {@code t}. */
    public void endBatch(KzGl.Type t) {
        BufferBuilder b = open.remove(t);
        if (b != null) KzGl.draw(t, b.build());
        ByteBufferBuilder bb = bytes.remove(t);
        if (bb != null) spare.add(bb);
    }

    public void endBatch() {
        // Queued jobs run before the open batches are drawn.
        if (!jobs.isEmpty()) {
            // Runs a snapshot so jobs queued while running wait for the next flush. Anything a job
            // writes into open batches is drawn below in this same flush.
            List<Runnable> js = new ArrayList<>(jobs);
            jobs.clear();
            for (Runnable r : js) r.run();
        }
        if (open.isEmpty()) return;
        List<Map.Entry<KzGl.Type, BufferBuilder>> all = new ArrayList<>(open.entrySet());
        // Entries are copied and open is cleared before drawing, so the loop does not iterate a
        // map that drawing might change.
        open.clear();
        for (Map.Entry<KzGl.Type, BufferBuilder> e : all) KzGl.draw(e.getKey(), e.getValue().build());
        // Byte buffers return to the pool only after every builder has been built from them.
        spare.addAll(bytes.values());
        bytes.clear();
    }

    public void discard() {
        // Queued jobs are dropped without running.
        jobs.clear();
        // Also drop what the shadow pass diverted.
        if (this == FRAME) SHADOW.discard();
        for (BufferBuilder b : open.values()) {
            // Built only to release the bytes; the mesh is closed undrawn. An empty builder gives
            // null.
            MeshData m = b.build();
            if (m != null) m.close();
        }
        open.clear();
        spare.addAll(bytes.values());
        bytes.clear();
    }
}
